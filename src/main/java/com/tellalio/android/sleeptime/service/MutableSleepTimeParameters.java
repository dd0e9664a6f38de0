/*
 * Adds setters to SleepTimeParameters so that alarm settings, whether read from shared preferences
 * or passed in, can be changed in place, and stays Parcelable under its own creator so a parcel
 * comes back as the mutable type. Each public constructor ends in the ten-argument one, which
 * hands every value to the superclass. The setters write the superclass's protected fields
 * directly and check nothing, so callers are responsible for passing valid values.
 */
package com.tellalio.android.sleeptime.service;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.SnoozeType;

class MutableSleepTimeParameters extends SleepTimeParameters {

    /**
     * Without its own creator, a parcel written from this object would be read back as the base
     * type; each object created here goes through the Parcel constructor.
     */
    public static final Parcelable.Creator<MutableSleepTimeParameters> CREATOR =
            new Parcelable.Creator<MutableSleepTimeParameters>() {

                @Override
                public MutableSleepTimeParameters createFromParcel(Parcel source) {
                    return new MutableSleepTimeParameters(source);
                }

                @Override
                public MutableSleepTimeParameters[] newArray(int size) {
                    return new MutableSleepTimeParameters[size];
                }
            };

    /**
     * Field order comes entirely from the superclass constructor, which matches the superclass
     * writeToParcel that this type leaves unchanged.
     */
    protected MutableSleepTimeParameters(Parcel source) {
        super(source);
    }

    /**
     * A new CheckIn is built from the basis's primary and secondary values, so the check-in held
     * here is a different object from the basis's and is always of type CheckIn.
     */
    public MutableSleepTimeParameters(SleepTimeParameters basis) {
        this(new CheckIn(basis.getCheckIn().getPrimaryValues(),
                basis.getCheckIn().getSecondaryValues()),
                basis.getWakeUpTime(),
                basis.getWakeUpPhase(),
                basis.getSnoozeType(),
                basis.getSnoozeDuration(),
                basis.getPreferredRingtoneVolume(),
                basis.getRingtoneName(),
                basis.isVibrationEnabled(),
                basis.getMotionDetectionState(),
                basis.getSleepTimeState());
    }

    /**
     * Passes null for both saved byte-array states, the motion detection state and the sleep time
     * state.
     */
    public MutableSleepTimeParameters(CheckIn initialCheckIn,
                                      long wakeUpTime,
                                      int wakeUpPhase,
                                      SnoozeType snoozeType,
                                      int snoozeDuration,
                                      int preferredVolume,
                                      String ringtone,
                                      boolean vibrate) {
        this(initialCheckIn, wakeUpTime, wakeUpPhase,
                snoozeType, snoozeDuration, preferredVolume,
                ringtone, vibrate,
                null, null);
    }

    public MutableSleepTimeParameters(CheckIn initialCheckIn,
                                      long wakeUpTime,
                                      int wakeUpPhase,
                                      SnoozeType snoozeType,
                                      int snoozeDuration,
                                      int preferredVolume,
                                      String ringtone,
                                      boolean vibrate,
                                      byte[] motionDetectionState,
                                      byte[] sleepTimeState) {
        super(initialCheckIn, wakeUpTime, wakeUpPhase, snoozeType,
                snoozeDuration, preferredVolume, ringtone, vibrate,
                motionDetectionState, sleepTimeState);
    }

    @Override
    public CheckIn getCheckIn() {
        // Safe because of the constructors of this type
        return (CheckIn) super.getCheckIn();
    }

    public void setInitialCheckIn(CheckIn initialCheckIn) {
        mInitialCheckIn = initialCheckIn;
    }

    public void setWakeUpTime(long wakeUpTime) {
        mWakeUpTime = wakeUpTime;
    }

    public void setWakeUpPhase(int wakeUpPhase) {
        mWakeUpPhase = wakeUpPhase;
    }

    /**
     * The array is kept by reference and not copied, so later writes by the caller to the same
     * array show up here.
     */
    public void setMotionDetectionState(byte[] motionDetectionState) {
        mMotionDetectionState = motionDetectionState;
    }

    public void setSleepTimeState(byte[] sleepTimeState) {
        mSleepTimeState = sleepTimeState;
    }

    public void setRingtoneName(String ringtoneName) {
        mRingtoneName = ringtoneName;
    }

    public void setSnoozeDuration(int snoozeDuration) {
        mSnoozeDuration = snoozeDuration;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        mVibrationEnabled = vibrationEnabled;
    }

    /**
     * Writes mPreferredRingtoneVolume, the same field that the constructors fill from their
     * preferred volume argument.
     */
    public void setPreferredAlarmVolume(int preferredAlarmVolume) {
        mPreferredRingtoneVolume = preferredAlarmVolume;
    }

    public void setSnoozeType(SnoozeType snoozeType) {
        mSnoozeType = snoozeType;
    }

    /**
     * Both overrides only delegate, so the parcel layout is exactly the superclass's. A field
     * added to this type would have to be written here and read back in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    /**
     * Returns null whenever the superclass reader returns null. Otherwise it wraps the result
     * through the copy constructor, which also builds a new CheckIn.
     */
    public static MutableSleepTimeParameters fromSharedPreferences(SharedPreferences pref) {
        SleepTimeParameters basis = SleepTimeParameters.fromSharedPreferences(pref);
        if (basis != null) {
            return new MutableSleepTimeParameters(basis);
        } else {
            return null;
        }
    }
}
