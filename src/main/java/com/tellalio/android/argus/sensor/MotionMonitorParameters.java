/*
 * Holds four motion-monitoring flags and an initial check-in, and moves them through a Parcel or
 * SharedPreferences. The Parcel path writes the four booleans in a fixed order, then the check-in
 * as bytes from the shared ObjectMapper; the protected Parcel constructor reads them back in that
 * same order. The SharedPreferences path keeps the flags as keys but writes the check-in to a file
 * in the app's files directory and stores only its URI. fromSharedPreferences reads that file back
 * and takes its first check-in. equals and hashCode cover all five fields.
 */
package com.tellalio.android.argus.sensor;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.Objects;

/**
 * A helper class to properly serialize/deserialize info to SharedPreferences
 * or {@link android.os.Parcel}.
 */
public class MotionMonitorParameters implements Parcelable {

    /**
     * Tag for the error logs written when check-in serialization or old-file deletion fails.
     */
    private static final String LOG_TAG = "MotionMonitorParameters";

    private boolean mGPSEnabled;
    private boolean mStepCounterEnabled;
    private boolean mHeartRateEnabled;
    private boolean logMovement;
    /**
     * Non-null after the public constructor, but the Parcel constructor leaves it null when the
     * bytes are absent, empty or fail to parse.
     */
    private ICheckIn mInitialCheckIn;

    public MotionMonitorParameters(
            boolean gpsEnabled,
            boolean stepCounterEnabled,
            boolean heartRateEnabled,
            ICheckIn initialCheckIn, boolean logMovement) {
        mGPSEnabled = gpsEnabled;
        mStepCounterEnabled = stepCounterEnabled;
        mHeartRateEnabled = heartRateEnabled;
        mInitialCheckIn = initialCheckIn;
        this.logMovement = logMovement;
        // The check runs after assignment, so a null check-in still ends in a NullPointerException
        // carrying this message and no instance is returned.
        Objects.requireNonNull(mInitialCheckIn, "Initial check in cannot be null!");
    }

    public boolean isGPSEnabled() {
        return mGPSEnabled;
    }

    public boolean isStepCounterEnabled() {
        return mStepCounterEnabled;
    }

    public boolean isHeartRateEnabled() {
        return mHeartRateEnabled;
    }

    public ICheckIn getInitialCheckIn() {
        return mInitialCheckIn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's reads: GPS, step counter, heart
        // rate, logMovement, then the check-in bytes; swapping any pair silently swaps the flags.
        ParcelHelper.write(dest, mGPSEnabled);
        ParcelHelper.write(dest, mStepCounterEnabled);
        ParcelHelper.write(dest, mHeartRateEnabled);
        ParcelHelper.write(dest, logMovement);
        final ObjectMapper mapper = ObjectMapperProvider.getSharedSmileInstance();
        // Stays null when there is no check-in or serialization throws; the reader's null-or-empty
        // test then leaves its field null.
        byte[] initialCheckInBytes = null;
        if (mInitialCheckIn != null) {
            try {
                initialCheckInBytes = mapper.writeValueAsBytes(mInitialCheckIn);
            } catch (Throwable error) {
                Log.e(LOG_TAG, "Could not serialize check in!", error);
            }
        }
        ParcelHelper.writeNullable(dest, initialCheckInBytes);
    }

    /**
     * Android calls this to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<MotionMonitorParameters> CREATOR = new Creator<MotionMonitorParameters>() {
        @Override
        public MotionMonitorParameters createFromParcel(Parcel in) {
            return new MotionMonitorParameters(in);
        }

        @Override
        public MotionMonitorParameters[] newArray(int size) {
            return new MotionMonitorParameters[size];
        }
    };

    protected MotionMonitorParameters(Parcel in) {
        mGPSEnabled = ParcelHelper.readBoolean(in);
        mStepCounterEnabled = ParcelHelper.readBoolean(in);
        mHeartRateEnabled = ParcelHelper.readBoolean(in);
        logMovement = ParcelHelper.readBoolean(in);
        final ObjectMapper mapper = ObjectMapperProvider.getSharedSmileInstance();
        byte[] initialCheckInBytes = ParcelHelper.readNullableByteArray(in);
        // An empty array is treated like null, so no parse is attempted.
        if (initialCheckInBytes != null && initialCheckInBytes.length > 0) {
            try {
                mInitialCheckIn = mapper.readValue(initialCheckInBytes, CheckIn.class);
            } catch (Throwable error) {
                Log.e(LOG_TAG, "Could not deserialize check in!", error);
            }
        }
    }

    /**
     * Recreate MotionMonitorParameters from {@link SharedPreferences}.
     *
     * @param sharedPreferences to read values
     * @return MotionMonitorParameters assembled from {@param sharedPreferences}
     */
    public static
    final
    MotionMonitorParameters fromSharedPreferences(SharedPreferences sharedPreferences) {
        // Stays null when there is no stored URI or the file yields no check-ins, so callers must
        // handle a null return.
        MotionMonitorParameters result = null;

        final String checkInFileUri = sharedPreferences.getString("CheckInFileUri", null);
        if (checkInFileUri != null) {
            // Only the first check-in is used; any others in the file are ignored.
            final ICheckIn[] checkIns = CheckinSyncServiceAPI.readCheckInsFromFile(Uri.parse(checkInFileUri));
            if (checkIns != null && checkIns.length > 0) {
                result = new MotionMonitorParameters(
                        sharedPreferences.getBoolean("gpsEnabled", false),
                        sharedPreferences.getBoolean("stepCounterEnabled", false),
                        sharedPreferences.getBoolean("heartRateMonitorEnabled", false),
                        checkIns[0],
                        sharedPreferences.getBoolean("log_movement", false)
                );
            }
        }

        return result;
    }

    /**
     * Stores all the states to the {@param sharedPreferences}.
     * <p>
     * This method is not null safe, so it's up to the caller to check whether
     * {@param sharedPreferences} is null or not.
     *
     * @param sharedPreferences - {@link SharedPreferences} to store parameters
     */
    final public void toSharedPreferences(SharedPreferences sharedPreferences) {
        // Read before editing so the old check-in file can be deleted after the new URI is
        // committed.
        final String prevCheckInFileUri =
                sharedPreferences.getString("CheckInFileUri", null);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Without a check-in, or when the file write returns no URI, editor.clear() removes every
        // key in these preferences, not only the ones written here; fromSharedPreferences then
        // returns null.
        if (mInitialCheckIn != null) {
            final File dir = AppContextProvider.getContext().getFilesDir();
            final Uri initialCheckInFileUri = CheckinSyncServiceAPI
                    .writeCheckInToFile(mInitialCheckIn, dir);
            if (initialCheckInFileUri != null) {
                editor.putString("CheckInFileUri", initialCheckInFileUri.toString());
                editor.putBoolean("gpsEnabled", mGPSEnabled);
                editor.putBoolean("stepCounterEnabled", mStepCounterEnabled);
                editor.putBoolean("heartRateMonitorEnabled", mHeartRateEnabled);
                editor.putBoolean("log_movement", logMovement);
            } else {
                editor.clear();
            }
        } else {
            editor.clear();
        }
        // commit is synchronous, so the preferences already point at the new file, or hold
        // nothing, before the old file is deleted.
        editor.commit();
        // The previous file is deleted on every call, including the cleared paths, so only the
        // file just written stays referenced.
        if (prevCheckInFileUri != null) {
            try {
                // The URI's path is turned into a File; the boolean result of delete is ignored.
                final File prevFile = new File(Uri.parse(prevCheckInFileUri).getPath());
                prevFile.delete();
            } catch (Throwable error) {
                Log.e(LOG_TAG, error);
            }
        }
    }

    @Override
    public String toString() {
        return "MotionMonitorParameters{" +
                "gpsEnabled=" + mGPSEnabled +
                ", stepCounterEnabled=" + mStepCounterEnabled +
                ", heartRateEnabled=" + mHeartRateEnabled +
                ", initialCheckIn=" + mInitialCheckIn +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MotionMonitorParameters)) return false;

        MotionMonitorParameters that = (MotionMonitorParameters) o;

        if (mGPSEnabled != that.mGPSEnabled) return false;
        if (mHeartRateEnabled != that.mHeartRateEnabled) return false;
        if (mStepCounterEnabled != that.mStepCounterEnabled) return false;
        if (logMovement != that.logMovement) return false;
        return mInitialCheckIn != null ? mInitialCheckIn.equals(that.mInitialCheckIn) : that.mInitialCheckIn == null;
    }

    public boolean isLogMovement() {
        return logMovement;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier fold with 1 or 0 per flag. Example: all four flags true and
        // a null check-in gives 1, 32, 993, 30784, then 30784*31+0 = 954304.
        int result = (mGPSEnabled ? 1 : 0);
        result = 31 * result + (mStepCounterEnabled ? 1 : 0);
        result = 31 * result + (mHeartRateEnabled ? 1 : 0);
        result = 31 * result + (logMovement ? 1 : 0);
        result = 31 * result + (mInitialCheckIn != null ? mInitialCheckIn.hashCode() : 0);
        return result;
    }
}
