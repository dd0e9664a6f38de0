/*
 * Holds one immutable set of values (a check-in, wake-up time and phase, snooze type and duration,
 * ringtone volume and name, a vibration flag and two opaque state byte arrays) and moves it
 * through two storage forms. The Parcel constructor and writeToParcel form one pair: they must
 * read and write the fields in exactly the same order, with the check-in as bytes from the shared
 * Smile mapper. fromSharedPreferences and toSharedPreferencesEditor form the other pair, keyed by
 * the string constants below, with the check-in as JSON and the byte arrays as Base64 text.
 */
package com.tellalio.android.sleeptime.service;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.SnoozeType;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.tellalio.android.sleeptime.media.SleepTimeAlarmReferences;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

public class SleepTimeParameters implements Parcelable{

    private final static String LOG_TAG = "SleepTimeParameters";

    /**
     * Rebuilds instances on the receiving side of a Parcel by delegating to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<SleepTimeParameters> CREATOR = new Parcelable.Creator<SleepTimeParameters>() {
        @Override
        public SleepTimeParameters createFromParcel(Parcel in) {
            return new SleepTimeParameters(in);
        }

        @Override
        public SleepTimeParameters[] newArray(int size) {
            return new SleepTimeParameters[size];
        }
    };

    /**
     * Required by the public constructors; it can only be null after unparcelling bytes that were
     * absent, empty or failed to parse.
     */
    protected ICheckIn mInitialCheckIn;
    protected long mWakeUpTime;
    protected int mWakeUpPhase;
    /**
     * Carried by enum constant name in both the Parcel and the preferences, so renaming a
     * SnoozeType constant breaks reading stored values.
     */
    protected SnoozeType mSnoozeType;
    protected int mSnoozeDuration;

    protected int mPreferredRingtoneVolume;

    /**
     * Opaque blob, carried as-is and compared by content; in preferences it is stored as Base64
     * text.
     */
    protected byte[] mMotionDetectionState;
    protected byte[] mSleepTimeState;
    /**
     * Through the public constructors this is always a key of
     * SleepTimeAlarmReferences.RESOURCES_MAP with a non-null value.
     */
    protected String mRingtoneName;

    protected boolean mVibrationEnabled;

    protected SleepTimeParameters() {
        //Default constructor is only for subclasses of SleepTimeParameters.
    }


    /**
     * Reads in the order writeToParcel writes: check-in bytes, wake-up time, phase, snooze type
     * name, snooze duration, volume, motion state, sleep-time state, ringtone name, vibration
     * flag.
     */
    protected SleepTimeParameters(Parcel in) {
        ObjectMapper objectMapper = ObjectMapperProvider.getSharedSmileInstance();
        byte [] serializedCheckInBytes = ParcelHelper.readNullableByteArray(in);
        // A null or zero-length array leaves the check-in null instead of attempting to parse it.
        if(null != serializedCheckInBytes && serializedCheckInBytes.length > 0) {
            // The bytes were already taken from the Parcel, so a parse failure here only loses the
            // check-in; the reads that follow stay aligned.
            try {
                mInitialCheckIn = objectMapper.readValue(serializedCheckInBytes, CheckIn.class);
            } catch (Throwable e) {
                Log.e(LOG_TAG, "Could not deserialize check in!", e);
            }
        }
        mWakeUpTime = in.readLong();
        mWakeUpPhase = in.readInt();
        String snoozeType = ParcelHelper.readNullableString(in);
        if(null != snoozeType) {
            // valueOf throws IllegalArgumentException if the written name matches no current
            // SnoozeType constant.
            mSnoozeType = SnoozeType.valueOf(snoozeType);
        }
        mSnoozeDuration = in.readInt();


        mPreferredRingtoneVolume = in.readInt();
        mMotionDetectionState = ParcelHelper.readNullableByteArray(in);
        mSleepTimeState = ParcelHelper.readNullableByteArray(in);
        mRingtoneName = ParcelHelper.readNullableString(in);
        mVibrationEnabled = ParcelHelper.readBoolean(in);
    }

    /**
     * Convenience form that starts with no motion-detection or sleep-time state.
     */
    public SleepTimeParameters(final ICheckIn initialCheckIn, final long wakeUpTime,
                               final int wakeUpPhase, final SnoozeType snoozeType,
                               final int snoozeDuration, final int preferredRingtoneVolume,
                               final String ringtoneName, final boolean vibrationEnabled) {
        this(initialCheckIn, wakeUpTime, wakeUpPhase, snoozeType, snoozeDuration,
                preferredRingtoneVolume, ringtoneName, vibrationEnabled, null, null

        );
    }
    public SleepTimeParameters(final ICheckIn initialCheckIn, final long wakeUpTime,
                               final int wakeUpPhase, final SnoozeType snoozeType,
                               final int snoozeDuration, final int preferredRingtoneVolume,
                               final String ringtoneName, final boolean vibrationEnabled,
                               final byte[] motionDetectorState, final byte[] sleepTimeState
    ) {
        mInitialCheckIn = initialCheckIn;
        // Throws NullPointerException for a null check-in; the field is assigned first, but the
        // exception stops construction.
        Objects.requireNonNull(initialCheckIn, "Initial check in cannot be null!");

        mRingtoneName = ringtoneName;
        Objects.requireNonNull(ringtoneName, "Ringtone name cannot be null!");
        // A name missing from the map, or mapped to null, throws NullPointerException, so only
        // referenced ringtones can be built this way.
        Objects.requireNonNull(SleepTimeAlarmReferences.RESOURCES_MAP.get(mRingtoneName), "Ringtone name is not referenced " +
                "from SleepTimeAlarmReferences!");

        mWakeUpTime = wakeUpTime;
        mWakeUpPhase = wakeUpPhase;
        mSnoozeType = snoozeType;
        mSnoozeDuration = snoozeDuration;
        mPreferredRingtoneVolume = preferredRingtoneVolume;
        mMotionDetectionState = motionDetectorState;
        mSleepTimeState = sleepTimeState;

        mVibrationEnabled = vibrationEnabled;
    }

    public ICheckIn getCheckIn() {
        return mInitialCheckIn;
    }

    public long getWakeUpTime() {
        return mWakeUpTime;
    }

    public int getWakeUpPhase() {
        return mWakeUpPhase;
    }

    public SnoozeType getSnoozeType() {
        return mSnoozeType;
    }

    public int getSnoozeDuration() {
        return mSnoozeDuration;
    }

    public int getPreferredRingtoneVolume() {
        return mPreferredRingtoneVolume;
    }

    public String getRingtoneName() {
        return mRingtoneName;
    }

    public boolean isVibrationEnabled() {
        return mVibrationEnabled;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this object, in
     * equals and in hashCode.
     */
    public byte[] getSleepTimeState() {
        return mSleepTimeState;
    }

    public byte[] getMotionDetectionState() {
        return mMotionDetectionState;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses the shared Smile instance, which the Parcel constructor also uses; the preferences
        // path uses the JSON instance instead.
        ObjectMapper objectMapper = ObjectMapperProvider.getSharedSmileInstance();
        byte [] serializedCheckInBytes = null;
        if(null != mInitialCheckIn) {
            // Any serialization failure is logged and a null is written, so the reader leaves the
            // check-in null and still reads the rest.
            try {
                serializedCheckInBytes = objectMapper.writeValueAsBytes(mInitialCheckIn);
            } catch (Throwable e) {
                Log.e(LOG_TAG, "Could not serialize check in!", e);
            }
        }
        ParcelHelper.writeNullable(dest, serializedCheckInBytes);

        dest.writeLong(mWakeUpTime);
        dest.writeInt(mWakeUpPhase);
        // A null snooze type is written as a null string, which the reader maps back to null.
        String snoozeType = null;
        if(null != mSnoozeType) {
            snoozeType = mSnoozeType.name();
        }
        ParcelHelper.writeNullable(dest, snoozeType);
        dest.writeInt(mSnoozeDuration);

        dest.writeInt(mPreferredRingtoneVolume);

        ParcelHelper.writeNullable(dest, mMotionDetectionState);
        ParcelHelper.writeNullable(dest, mSleepTimeState);
        ParcelHelper.writeNullable(dest, mRingtoneName);
        ParcelHelper.write(dest, mVibrationEnabled);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * These strings are the persisted key names; changing one makes values already saved under the
     * old key unreadable.
     */
    static final String SHARED_PREFERENCES_PARAMETER_CHECK_IN = "checkIn";
    static final String SHARED_PREFERENCES_PARAMETER_WAKE_UP_TIME = "wakeUpTime";
    static final String SHARED_PREFERENCES_PARAMETER_WAKE_UP_PHASE = "wakeUpPhase";
    static final String SHARED_PREFERENCES_PARAMETER_SNOOZE_TYPE = "snoozeType";
    static final String SHARED_PREFERENCES_PARAMETER_SNOOZE_DURATION = "snoozeDuration";
    static final String SHARED_PREFERENCES_PARAMETER_PREFERRED_RINGTONE_VOLUME = "preferredAlarmVolume";
    static final String SHARED_PREFERENCES_PARAMETER_RINGTONE_NAME = "ringtoneName";
    static final String SHARED_PREFERENCES_PARAMETER_VIBRATION_ENABLED = "vibrationEnabled";
    static final String SHARED_PREFERENCES_PARAMETER_MOTION_DETECTOR_STATE = "motionDetectorState";
    static final String SHARED_PREFERENCES_PARAMETER_SLEEP_TIME_STATE = "sleepTimeState";

    /**
     * Returns null when no check-in is stored or when it fails to parse; otherwise missing keys
     * fall back to 0, 0, null, 0, a volume of 100, null and false.
     */
    public static SleepTimeParameters fromSharedPreferences(SharedPreferences sharedPreferences) {
        SleepTimeParameters result = null;
        String serializedCheckIn = sharedPreferences.getString(
                SHARED_PREFERENCES_PARAMETER_CHECK_IN
                , null
        );
        if(null != serializedCheckIn) {
            ObjectMapper objectMapper = ObjectMapperProvider.getSharedJsonInstance();
            ICheckIn checkIn = null;
            try {
                // Only IOException is caught here, so any other exception from parsing reaches the
                // caller.
                checkIn = objectMapper.readValue(serializedCheckIn, CheckIn.class);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Could not decode CheckIn!", e);
            }
            if(null != checkIn) {
                long wakeUpTime = sharedPreferences.getLong(
                        SHARED_PREFERENCES_PARAMETER_WAKE_UP_TIME,
                        0
                );
                int wakeUpPhase = sharedPreferences.getInt(
                        SHARED_PREFERENCES_PARAMETER_WAKE_UP_PHASE,
                        0
                );
                String snoozeTypeName = sharedPreferences.getString(
                        SHARED_PREFERENCES_PARAMETER_SNOOZE_TYPE,
                        null
                );
                int snoozeDuration = sharedPreferences.getInt(
                        SHARED_PREFERENCES_PARAMETER_SNOOZE_DURATION,
                        0
                );
                int preferredRingtoneVolume = sharedPreferences.getInt(
                        SHARED_PREFERENCES_PARAMETER_PREFERRED_RINGTONE_VOLUME,
                        100
                );
                // If this key is absent, the null name makes the constructor below throw
                // NullPointerException.
                String ringTone = sharedPreferences.getString(
                        SHARED_PREFERENCES_PARAMETER_RINGTONE_NAME,
                        null
                );
                boolean vibrationEnabled = sharedPreferences.getBoolean(
                        SHARED_PREFERENCES_PARAMETER_VIBRATION_ENABLED,
                        false
                );
                byte[] motionDetectorBytes = null;
                String serializedMotionDetectionState =
                        sharedPreferences.getString(SHARED_PREFERENCES_PARAMETER_MOTION_DETECTOR_STATE, null);
                if (serializedMotionDetectionState != null) {
                    // NO_WRAP matches the flag used when encoding, so text without line breaks
                    // decodes back to the original bytes.
                    motionDetectorBytes = Base64.decode(serializedMotionDetectionState, Base64.NO_WRAP);
                }
                byte[] sleepTimeStateBytes = null;
                String serializedSleepTimeState =
                        sharedPreferences.getString(SHARED_PREFERENCES_PARAMETER_SLEEP_TIME_STATE, null);
                if (serializedSleepTimeState != null) {
                    sleepTimeStateBytes = Base64.decode(serializedSleepTimeState, Base64.NO_WRAP);
                }

                SnoozeType snoozeType = null;
                if (snoozeTypeName != null) {
                    // An unknown stored name throws IllegalArgumentException out of this method.
                    snoozeType = SnoozeType.valueOf(snoozeTypeName);
                }
                result = new SleepTimeParameters(
                        checkIn
                        , wakeUpTime
                        , wakeUpPhase
                        , snoozeType
                        , snoozeDuration
                        , preferredRingtoneVolume
                        , ringTone
                        , vibrationEnabled
                        , motionDetectorBytes
                        , sleepTimeStateBytes
                );
            }
        }
        return result;
    }

    /**
     * Only stages changes; the caller must still commit or apply the editor for them to be saved.
     */
    public void toSharedPreferencesEditor(SharedPreferences.Editor editor) {
        // With no check-in, every key is removed, so a later fromSharedPreferences returns null
        // rather than a partial object.
        if(null != mInitialCheckIn) {
            ObjectMapper objectMapper = ObjectMapperProvider.getSharedJsonInstance();
            String serializedCheckIn = null;
            try {
                serializedCheckIn = objectMapper.writeValueAsString(mInitialCheckIn);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Could not encode CheckIn!", e);
            }
            // An encoding failure also clears every key instead of leaving an older check-in next
            // to the new values.
            if(null != serializedCheckIn) {
                editor.putString(
                        SHARED_PREFERENCES_PARAMETER_CHECK_IN
                        , serializedCheckIn
                );
                editor.putLong(
                        SHARED_PREFERENCES_PARAMETER_WAKE_UP_TIME
                        , mWakeUpTime
                );
                editor.putInt(
                        SHARED_PREFERENCES_PARAMETER_WAKE_UP_PHASE
                        , mWakeUpPhase
                );
                String snoozeTypeName = null;
                if(null != mSnoozeType) {
                    snoozeTypeName = mSnoozeType.name();
                }
                // For SharedPreferences, putting a null string removes the key, so a null snooze
                // type reads back as null.
                editor.putString(
                        SHARED_PREFERENCES_PARAMETER_SNOOZE_TYPE
                        , snoozeTypeName
                );
                editor.putInt(
                        SHARED_PREFERENCES_PARAMETER_SNOOZE_DURATION
                        , mSnoozeDuration
                );
                editor.putInt(
                        SHARED_PREFERENCES_PARAMETER_PREFERRED_RINGTONE_VOLUME
                        , mPreferredRingtoneVolume
                );

                editor.putString(
                        SHARED_PREFERENCES_PARAMETER_RINGTONE_NAME
                        , mRingtoneName
                );
                editor.putBoolean(
                        SHARED_PREFERENCES_PARAMETER_VIBRATION_ENABLED
                        , mVibrationEnabled
                );
                // A null array removes its key rather than keeping a stale value from an earlier
                // save, which mirrors the null check on read.
                if (mMotionDetectionState != null) {
                    String motionDetectionState = Base64.encodeToString(
                            mMotionDetectionState, Base64.NO_WRAP
                    );
                    editor.putString(
                            SHARED_PREFERENCES_PARAMETER_MOTION_DETECTOR_STATE
                            , motionDetectionState
                    );
                } else {
                    editor.remove(SHARED_PREFERENCES_PARAMETER_MOTION_DETECTOR_STATE);
                }
                if (mSleepTimeState != null) {
                    String sleepTimeState = Base64.encodeToString(
                            mSleepTimeState, Base64.NO_WRAP
                    );
                    editor.putString(
                            SHARED_PREFERENCES_PARAMETER_SLEEP_TIME_STATE
                            , sleepTimeState
                    );
                } else {
                    editor.remove(SHARED_PREFERENCES_PARAMETER_SLEEP_TIME_STATE);
                }

            } else {
                clearEditor(editor);
            }
        } else {
            clearEditor(editor);
        }
    }

    /**
     * Removes all ten keys, the same set that toSharedPreferencesEditor writes.
     */
    private static void clearEditor(SharedPreferences.Editor editor) {
        editor.remove(SHARED_PREFERENCES_PARAMETER_CHECK_IN);
        editor.remove(SHARED_PREFERENCES_PARAMETER_WAKE_UP_TIME);
        editor.remove(SHARED_PREFERENCES_PARAMETER_WAKE_UP_PHASE);
        editor.remove(SHARED_PREFERENCES_PARAMETER_SNOOZE_TYPE);
        editor.remove(SHARED_PREFERENCES_PARAMETER_SNOOZE_DURATION);
        editor.remove(SHARED_PREFERENCES_PARAMETER_RINGTONE_NAME);
        editor.remove(SHARED_PREFERENCES_PARAMETER_VIBRATION_ENABLED);
        editor.remove(SHARED_PREFERENCES_PARAMETER_MOTION_DETECTOR_STATE);
        editor.remove(SHARED_PREFERENCES_PARAMETER_SLEEP_TIME_STATE);
        editor.remove(SHARED_PREFERENCES_PARAMETER_PREFERRED_RINGTONE_VOLUME);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof test lets a subclass instance equal a base instance holding the same
        // field values.
        if (!(o instanceof SleepTimeParameters)) return false;

        SleepTimeParameters that = (SleepTimeParameters) o;

        if (mWakeUpTime != that.mWakeUpTime) return false;
        if (mWakeUpPhase != that.mWakeUpPhase) return false;
        if (mSnoozeDuration != that.mSnoozeDuration) return false;
        if (mVibrationEnabled != that.mVibrationEnabled) return false;
        if (mPreferredRingtoneVolume != that.mPreferredRingtoneVolume) return false;
        if (mInitialCheckIn != null ? !mInitialCheckIn.equals(that.mInitialCheckIn) : that.mInitialCheckIn != null)
            return false;
        if (mSnoozeType != that.mSnoozeType) return false;
        // Arrays.equals compares contents and treats two null arrays as equal, which keeps this in
        // line with hashCode.
        if (!Arrays.equals(mMotionDetectionState, that.mMotionDetectionState)) return false;
        if (!Arrays.equals(mSleepTimeState, that.mSleepTimeState)) return false;
        return !(mRingtoneName != null ? !mRingtoneName.equals(that.mRingtoneName) : that.mRingtoneName != null);

    }

    @Override
    public int hashCode() {
        int result = mInitialCheckIn != null ? mInitialCheckIn.hashCode() : 0;
        // Folds the 64-bit time into 32 bits; for a time of 0x100000002, the shift gives 1, the
        // XOR gives 0x100000003 and the cast keeps 3.
        result = 31 * result + (int) (mWakeUpTime ^ (mWakeUpTime >>> 32));
        result = 31 * result + mWakeUpPhase;
        result = 31 * result + (mSnoozeType != null ? mSnoozeType.hashCode() : 0);
        result = 31 * result + mSnoozeDuration;
        // Null arrays add 0, the same as Arrays.hashCode would give, so equal objects hash alike.
        result = 31 * result + (mMotionDetectionState != null ? Arrays.hashCode(mMotionDetectionState) : 0);
        result = 31 * result + (mSleepTimeState != null ? Arrays.hashCode(mSleepTimeState) : 0);
        result = 31 * result + (mRingtoneName != null ? mRingtoneName.hashCode() : 0);
        result = 31 * result + (mVibrationEnabled ? 1 : 0);
        result = 31 * result + mPreferredRingtoneVolume;
        return result;
    }

    @Override
    public String toString() {
        // The two state byte arrays are left out of this text, so two unequal objects can print
        // the same.
        return "SleepTimeParameters{" +
                "mRingtoneName='" + mRingtoneName + '\'' +
                ", mVibrationEnabled=" + mVibrationEnabled +
                ", mPreferredRingtoneVolume=" + mPreferredRingtoneVolume +
                ", mInitialCheckIn=" + mInitialCheckIn +
                ", mWakeUpTime=" + mWakeUpTime +
                ", mWakeUpPhase=" + mWakeUpPhase +
                ", mSnoozeType=" + mSnoozeType +
                ", mSnoozeDuration=" + mSnoozeDuration +
                '}';
    }
}
