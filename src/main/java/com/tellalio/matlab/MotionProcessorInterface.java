/*
 * Bridges Java callers to a native motion-processing library that is loaded when the class loads.
 * Callers push accelerometer samples and location fixes in, and read back step counts, elevation
 * gain, per-step details and stored locations by index. All native methods are static, so their
 * state is shared across the process, while the single Java instance holds the reset offsets and a
 * CSV log writer. Each input is also appended to a log file, which is opened on the first input
 * and closed by reset. reset captures the current totals as offsets, and later queries pass these
 * back to the native side.
 */
package com.tellalio.matlab;

import com.tellalio.android.argus.api.model.Gender;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.logs.LogsStorageService;
import com.tellalio.android.argus.logs.LogsStorageServiceImpl;
import com.tellalio.android.argus.utils.Log;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Locale;

public final class MotionProcessorInterface {

	private static final int TYPE_ACCELEROMETER = 0;

	private final static String LOG_TAG = "MotionProcessorInterface";

	/**
	 * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile MotionProcessorInterface sMotionProcessorInterface;

	private LogsStorageService logsStorageService = new LogsStorageServiceImpl();

	private PrintWriter mWriter;

	private double mResetTotalStepsOffset;

	/**
	 * Holds wall-clock time minus sensor time, in milliseconds. Zero means not yet captured, and
	 * the first accelerometer sample after creation or reset sets it.
	 */
	private long mResetSensorEventTimeOffsetInMilliseconds;

	private float mResetCumulativeElevationGainOffset;

	private float mResetCumulativeDistanceOffset;

	static {
		/**
		 * The name is needed by the loader!
		 */
		System.loadLibrary("motion-processor-interface");
	}

	/**
	 * Each construction calls nativeInit with null, which re-initialises the shared native state.
	 */
	private MotionProcessorInterface() {
		nativeInit(null);
	}

	/**
	 * With reinitialize true, a fresh instance is built under the lock even if one exists, so
	 * nativeInit runs again. With false, the existing instance is reused.
	 */
	public static final MotionProcessorInterface getInstance(boolean reinitialize) {
		if (sMotionProcessorInterface == null || reinitialize) {
			synchronized (MotionProcessorInterface.class) {
				if (sMotionProcessorInterface == null || reinitialize) {
					sMotionProcessorInterface = new MotionProcessorInterface();
				}
			}
		}
		return sMotionProcessorInterface;
	}

	/**
	 * The writer is nulled even when flush or close throws, so the next input opens a new file
	 * instead of reusing a broken one.
	 */
	private void closeWriter() {
		if (mWriter != null) {
			try {
				mWriter.flush();
				mWriter.close();
			}
			catch (Throwable th) {
				Log.e(LOG_TAG, th);
			}
			mWriter = null;
		}
	}

	/**
	 * If creation fails, mWriter stays null and the next input tries again.
	 */
	private void createNewWriter() {
		closeWriter();
		try {
			mWriter = logsStorageService.createMotionProcessorSensonsLogFilePathFileWriter();
		}
		catch (Throwable th) {
			Log.e(LOG_TAG, "Could not create log file!", th);
		}
	}

	/**
	 * Returns the native result for the sample unchanged. Logging failures are only logged, never
	 * thrown.
	 */
	public int addAccelerometerDataInput(double timeInMicroseconds, float x, float y, float z) {
		double timeInSeconds = (timeInMicroseconds / 1000000d);
		// Example: a first sample at 5,000,000 µs is 5 s. With a wall clock of 1,000,005,000 ms,
		// the offset becomes 1,000,000,000 and the logged time is 1,000,005,000.
		if (mResetSensorEventTimeOffsetInMilliseconds == 0) {
			mResetSensorEventTimeOffsetInMilliseconds = System.currentTimeMillis() - ((long)(timeInSeconds * 1000d));
		}
		int out = nativeAddInput(TYPE_ACCELEROMETER, timeInSeconds, x, y, z);
		if (mWriter == null) {
			createNewWriter();
		}
		try {
			if (mWriter != null) {
				// Column two is 1 for accelerometer rows and 2 for location rows. Locale.US keeps
				// the decimal separator a dot, so numbers never add extra commas to the rows.
				mWriter.printf(Locale.US, "%d,1,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,%f,%f,%f\n", (long) (mResetSensorEventTimeOffsetInMilliseconds + timeInSeconds * 1000d), x, y, z);
			}
		}
		catch (Throwable th) {
			Log.e(LOG_TAG, "Could not write to log file!", th);
		}
		return out;
	}

	/**
	 * A null profile leaves the native user data unchanged. Age defaults to 25 years when the
	 * birthday is missing or in the future.
	 */
	public void setUserProfile(UserProfile userProfile) {
		if (userProfile != null) {
			double ageInYears = 25;
			Date birthday = userProfile.getBirthday();
			if (birthday != null) {
				long ageInMilliseconds = System.currentTimeMillis() - birthday.getTime();
				if (ageInMilliseconds > 0) {
					// Divides by the mean year length, so a birthday 30 × 365.25 days ago yields
					// exactly 30.0 years.
					final double millisecondsInYear = 1000d * 60 * 60 * 24 * 365.25;
					ageInYears = ((double)ageInMilliseconds) / millisecondsInYear;
				}
			}
			boolean isMale = userProfile.getGender() == Gender.MALE;
			double heightInMeters = 1.75;
			if (userProfile.getHeight() != null) {
				// Heights outside 0.2 to 3.64 m fall back to 1.75 m.
				if (userProfile.getHeight() >= 0.2 && userProfile.getHeight() <= 3.64) {
					heightInMeters = userProfile.getHeight();
				}
			}
			double weightInKilograms = userProfile.getWeightOrDefault();
			// The metric flag is always passed as false.
			boolean isMetric = false;
			// With automatic stride on (the default argument is true), useDefaultStrideSetting is
			// false. The stored stride lengths, or their computed approximations as fallback, are
			// passed in either case.
			boolean useDefaultStrideSetting = !userProfile.isAutomaticStrideCalculationEnabled(true);
			double defaultRunningStrideLengthInMeters = userProfile.getRunningStrideLength(userProfile.computeApproximateRunningStrideLength());
			double defaultWalkingStrideLengthInMeters = userProfile.getWalkingStrideLength(userProfile.computeApproximateWalkingStrideLength());
			nativeSetUserData(ageInYears, isMale, heightInMeters, weightInKilograms, isMetric, useDefaultStrideSetting, defaultRunningStrideLengthInMeters, defaultWalkingStrideLengthInMeters);
		}
	}

	private final static native String nativeInit(String defaultConfiguration);

	private final static native void nativeSetUserData(double ageInYears, boolean isMale, double heightInMeters, double weightInKilograms, boolean isMetric, boolean useDefaultStrideSetting, double defaultRunningStrideLengthInMeters, double defaultWalkingStrideLengthInMeters);

	private final static native int nativeAddInput(int type, double timeInSeconds, float x, float y, float z);

	private final static native int nativeStepCounterDetailDataCount();

	private final static native int nativeStepCounterDetailDataIndexOffset();

	private final static native MotionProcessorStepCounterDetail nativeGetStepCounterDetailDataAtEffectiveIndex(int index, long firstTimeInMilliseconds, float cumulativeDistanceOffset);

	private final static native float nativeGetGPSDesiredAccuracy();

	private final static native boolean nativeGetGPSManualTracking();

	private final static native void nativeSetGPSManualTracking(boolean manual);

	private final static native int nativeLocationDataCount();

	private final static native int nativeLocationDataIndexOffset();

	private final static native MotionProcessorLocation nativeGetLocationDataAtEffectiveIndex(int index);

	private final static native void nativeAddLocation(long timestampInMilliseconds, double longitude, double latitude, float horizontalAccuracy, float altitude, float verticalAccuracy, float speed);

	private final static native double nativeGetTotalSteps(double totalStepsOffset);

	private final static native float nativeGetCumulativeElevationGain(float cumulativeElevationGainOffset);

	public int getStepCounterDetailDataCount() {
		return nativeStepCounterDetailDataCount();
	}

	/**
	 * Negates the native offset, so an offset of -10 means index 10 is the oldest record still
	 * held.
	 */
	public int getStepCounterDetailDataMinimumAvailableIndex() {
		return -nativeStepCounterDetailDataIndexOffset();
	}

	public int getLocationDataCount() {
		return nativeLocationDataCount();
	}

	public int getLocationDataMinimumAvailableIndex() {
		return -nativeLocationDataIndexOffset();
	}

	public float getCumulativeElevationGain() {
		return nativeGetCumulativeElevationGain(mResetCumulativeElevationGainOffset);
	}

	/**
	 * Maps a public index to a native array position. Example: with offset -10 and count 5,
	 * indices 10 through 14 are accepted; index 12 gives 2, and index 15 gives 5 and throws.
	 */
	private final int getEffectiveIndexOrThrowOutOfBoundsException(int index, int indexOffset, int count) {
		int effectiveIndex = index + indexOffset;
		if (effectiveIndex < 0 || effectiveIndex >= count) {
			throw new IndexOutOfBoundsException("Index " + index + " is out of its bounds: <" + (-indexOffset) + "," + (count - 1) + ">!");
		}
		return effectiveIndex;
	}

	/**
	 * The caller's timestamp is logged as is, unlike accelerometer rows, which are shifted to
	 * wall-clock time.
	 */
	public void addLocation(long timestampInMilliseconds, double longitude, double latitude, float horizontalAccuracy, float altitude, float verticalAccuracy, float speed) {
		nativeAddLocation(timestampInMilliseconds, longitude, latitude, horizontalAccuracy, altitude, verticalAccuracy, speed);
		if (mWriter == null) {
			createNewWriter();
		}
		try {
			mWriter.printf(Locale.US, "%d,2,%f,%f,%f,%f,%f,%f,0.0\n", timestampInMilliseconds, longitude, latitude, horizontalAccuracy, altitude, verticalAccuracy, speed);
		}
		catch (Throwable th) {
			Log.e(LOG_TAG, "Could not write to log file!", th);
		}
	}

	/**
	 * Passes the captured time offset and distance offset to the native call that builds the
	 * record.
	 */
	public MotionProcessorStepCounterDetail getStepCounterDetailAtIndex(int index) {
		return nativeGetStepCounterDetailDataAtEffectiveIndex(getEffectiveIndexOrThrowOutOfBoundsException(index, nativeStepCounterDetailDataIndexOffset(), nativeStepCounterDetailDataCount()), mResetSensorEventTimeOffsetInMilliseconds, mResetCumulativeDistanceOffset);
	}

	public MotionProcessorLocation getLocationAtIndex(int index) {
		return nativeGetLocationDataAtEffectiveIndex(getEffectiveIndexOrThrowOutOfBoundsException(index, nativeLocationDataIndexOffset(), nativeLocationDataCount()));
	}

	public double getTotalSteps() {
		return nativeGetTotalSteps(mResetTotalStepsOffset);
	}
	
	public float getGPSDesiredAccuracy() {
		return nativeGetGPSDesiredAccuracy();
	}

	public boolean isGPSManualTrackingEnabled() {
		return nativeGetGPSManualTracking();
	}

	public void setGPSManualTrackingEnabled(boolean manual) {
		nativeSetGPSManualTracking(manual);
	}

	/**
	 * Order matters here. Each offset is zeroed before its getter runs, so the getter passes 0 and
	 * the stored value is the current native figure, which then goes to every later query. The
	 * time offset is cleared so the next accelerometer sample recaptures it.
	 */
	public void reset() {
		closeWriter();
		mResetTotalStepsOffset = 0;
		mResetTotalStepsOffset = getTotalSteps();
		mResetSensorEventTimeOffsetInMilliseconds = 0;
		mResetCumulativeElevationGainOffset = 0;
		mResetCumulativeElevationGainOffset = getCumulativeElevationGain();
		mResetCumulativeDistanceOffset = 0;
		int stepCounterDetailDataCount = getStepCounterDetailDataCount();
		// Runs only when at least one step record exists. The last record sits at minimum index
		// plus count minus 1, and its cumulative distance becomes the distance offset.
		if (stepCounterDetailDataCount - 1 >= 0) {
			mResetCumulativeDistanceOffset = getStepCounterDetailAtIndex(getStepCounterDetailDataMinimumAvailableIndex() + stepCounterDetailDataCount - 1).getCumulativeDistance();
		}
	}

}
