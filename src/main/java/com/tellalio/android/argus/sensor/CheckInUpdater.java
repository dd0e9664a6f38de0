package com.tellalio.android.argus.sensor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInFragmentedPropertiesService;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.utils.CheckInCaloriesStatisticsCalculator;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.matlab.MotionProcessorLocation;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Component listens to updates from the motion processor and imports new
 * locations, speeds and distance values into the {@link CheckIn} object that
 * was used on {@link #setCheckIn(CheckIn, UserProfile, boolean, boolean)}.
 * 
 * @see CheckIn
 * @see CheckinSyncServiceAPI
 * 
 */
public class CheckInUpdater
{
	/* Constants */
	private static final long SYNC_THRESHOLD_IN_MILLISECONDS = 5 * 1000;
	/**
	 * Broadcasts happen at most once per 500 ms of activity time, and syncs at most once per 5 s.
	 */
	private static final long BROADCAST_THRESHOLD_IN_MILLISECONDS = 500;

	private static final String LOG_TAG = "CheckInUpdater";

	/* Fields */
	private long mStartTime;
	private Context mApplicationContext;
	private SharedPreferences mRestoreSharedPreferences;
	private int mCheckInVersion;
	private CheckIn mCheckIn;
	private boolean mIncludeGPS;
	private boolean mIncludeStepCounter;
	private long mLastSyncTimestamp;
	private long mLastBroadcastTimestamp;
	private float mDistanceOffset;
	private int mStepsOffset;
	private float mElevationGainOffset;
	private UserProfile mUserProfile;
	private CheckInCaloriesStatisticsCalculator mCaloriesStatisticsCalculator;

	/**
	 * In the distance, speed and cadence profiles, index 1 of each array holds the value; the
	 * dedupe and the distance offset read it there.
	 */
	private final LinkedList<Number[]> mProfilePath = new LinkedList<Number[]>();
	private final LinkedList<Number[]> mProfileStepsPerMinute = new LinkedList<Number[]>();
	private final LinkedList<Number[]> mProfileSpeed = new LinkedList<Number[]>();
	private final LinkedList<Number[]> mProfileCumulativeDistance = new LinkedList<Number[]>();

	private double mMaxCadence, mAverageCadence;
	private double mMaxSpeed, mAverageSpeed;

	// mPauses contains pause and resume times relative to the activity start,
	// alternating (pause, resume, pause, resume, ...).
	// An odd number of entries means the updater is currently paused.
	private LinkedList<Long> mPauses = new LinkedList<Long>();

	private boolean logMovement = true;

	/**
	 * Returns null when either value is null; e.g. base 1000 and end 4000 give 3000.
	 */
	private static final Long timeRelativeToTime(final Long relBase, final Long absResult)
	{
		return ((relBase != null) && (absResult != null)) ? (absResult - relBase) : null;
	}

	/**
	 * Initializes a new check in updater.
	 * 
	 * @param context context
	 * @param restoreSharedPreferences preferences in which cached data is loaded
	 *            and additional data is saved
	 */
	public CheckInUpdater(final Context context, final SharedPreferences restoreSharedPreferences)
	{
		mApplicationContext = context;
		mRestoreSharedPreferences = restoreSharedPreferences;
	}

	/**
	 * Sets the calories statistics calculator that should be used while updating
	 * the current checkin.
	 * 
	 * @param caloriesStatisticsCalculator
	 *          instance that should be used for computing active calories
	 */
	public void setCaloriesStatisticsCalculator(final CheckInCaloriesStatisticsCalculator caloriesStatisticsCalculator)
	{
		mCaloriesStatisticsCalculator = caloriesStatisticsCalculator;
	}

	/**
	 * Restored entries may arrive as Lists (deserialized JSON) or as Number arrays. An entry whose
	 * elements are not Numbers is logged and skipped as a whole, because the add only follows a
	 * complete copy.
	 */
	private static void addElementsFromCheckInToList(final CheckIn checkIn, final String propertyName, final List<Number[]> targetList)
	{
		if (checkIn.containsProperty(propertyName))
		{
			final List<?> existingElementaryObjects = checkIn.getPropertyAsList(propertyName);
			if ((existingElementaryObjects != null) && !existingElementaryObjects.isEmpty())
			{
				for (final Object profileObj : existingElementaryObjects)
				{
					if (profileObj instanceof List<?>)
					{
						try
						{
							// If any element is not a Number, the cast fails before the add, so no
							// partial array is stored.
							final int size = ((List) profileObj).size();
							final Number target[] = new Number[size];
							for (int i = 0; i < size; i++)
								target[i] = (Number) ((List) profileObj).get(i);
							targetList.add(target);
						}
						catch (Throwable throwable)
						{
							Log.e(LOG_TAG, "Could not extract numbers from original list!", throwable);
						}
					}
					else if (profileObj instanceof Number[])
						targetList.add((Number[]) profileObj);
					else
						Log.e(LOG_TAG, "Could not extract numbers from original list!" + " Unhandled input object of class \"" + profileObj.getClass() + "\"!");
				}
			}
		}
	}

	/**
	 * Sets a (not updated) check in object. Then the timestamp is filled out and
	 * updated with every new motion processor data.
	 * 
	 * @param checkIn check in that should be updated, or <code>null</code> if the
	 *            current check in should be finalized only
	 * @param userProfile user profile of the person operating this checkin
	 * @param includeGPSLocations indicates whether the locations sent to
	 *            {@link #onNewMotionProcessorData(double, float, MotionProcessorStepCounterDetail[], MotionProcessorLocation[])}
	 *            should be used to update the path
	 * @param includeStepCounterData indicates whether the step counter data will
	 *            be included
	 */
	@SuppressWarnings("deprecation")
	public synchronized void setCheckIn(final CheckIn checkIn, final UserProfile userProfile, final boolean includeGPSLocations, final boolean includeStepCounterData)
	{
		// Finalizing first clears the previous profiles, offsets and pauses. Without it, restored
		// profiles would be appended to the lists of the prior check in. Passing null only
		// finalizes.
		this.finalizeCheckInIfNeeded();

		mCheckIn = checkIn;
		mIncludeGPS = includeGPSLocations;
		mIncludeStepCounter = includeStepCounterData;
		mUserProfile = userProfile;

		if (mCheckIn != null)
		{
			Log.v(LOG_TAG, "New checking with remote id \"" + mCheckIn.getRemoteId() + "\" set for updates!");

			mCheckIn.setLive(true);

			// Every later update and the finalization increment from this stored version.
			mCheckInVersion = mCheckIn.getVersion();
			// Set start
			Long checkInStart = mCheckIn.getStart();
			if (checkInStart != null)
				mStartTime = checkInStart;
			else
			{
				mStartTime = System.currentTimeMillis();
				mCheckIn.setStart(mStartTime);
			}

			// Set minimum duration
			if (mCheckIn.getDuration() == null)
			{
				mCheckIn.setDuration(0.0);
				mCheckIn.setActiveDuration(0.0);
			}

			// Set minimum end
			if (mCheckIn.getEnd() == null)
			{
				// With the end equal to the start, the first pause recorded before any update is
				// at offset 0.
				mCheckIn.setEnd(mStartTime);
			}

			// Offsets are zeroed before the restore, so a failed restore leaves them at 0.
			mDistanceOffset = 0.0F;
			mStepsOffset = 0;
			mElevationGainOffset = 0.0F;
			// Restore performance profiles and statistics
			try
			{
				// When movement logging is off, the profile lists stay empty, since finalize has
				// just cleared them.
				if (logMovement)
				{
					addElementsFromCheckInToList(mCheckIn, "path", mProfilePath);
					addElementsFromCheckInToList(mCheckIn, "cadence_profile", mProfileStepsPerMinute);
					addElementsFromCheckInToList(mCheckIn, "speed_profile", mProfileSpeed);
					addElementsFromCheckInToList(mCheckIn, "distance_profile", mProfileCumulativeDistance);
					// This must run after distance_profile is restored, because it reads that
					// list's last entry.
					addDistanceProfile();
				}
				if (mCheckIn.containsProperty("maxCadence"))
				{
					mMaxCadence = mCheckIn.getPropertyAsDouble("maxCadence");
				}
				if (mCheckIn.containsProperty("averageCadence"))
				{
					mAverageCadence = mCheckIn.getPropertyAsDouble("averageCadence");
				}
				if (mCheckIn.containsProperty("maxSpeed"))
				{
					mMaxSpeed = mCheckIn.getPropertyAsDouble("maxSpeed");
				}
				if (mCheckIn.containsProperty("averageSpeed"))
				{
					mAverageSpeed = mCheckIn.getPropertyAsDouble("averageSpeed");
				}
				final Integer currentSteps = mCheckIn.getSteps();
				if (currentSteps != null)
				{
					// totalSteps from the motion processor is added to this offset, e.g. stored
					// 1200 plus reported 50 gives 1250 steps.
					mStepsOffset = currentSteps.intValue();
				}
				final Float currentElevationGain = mCheckIn.getPropertyAsFloat("elevationGain");
				if (currentElevationGain != null)
				{
					mElevationGainOffset = currentElevationGain.floatValue();
				}
			}
			catch (Throwable throwable)
			{
				Log.e(LOG_TAG, "Restore state failed!", throwable);
			}

			// Save the check in data into a file
			final Uri checkInFileUri = CheckinSyncServiceAPI.writeCheckInToFile(mCheckIn);

			// Try sending the new check in now
			if (checkInFileUri != null)
				CheckinSyncServiceAPI.insertCheckin(mApplicationContext, checkInFileUri);

			// Update check in broadcast message state
			broadcastCheckInChange();
		}
	}

	private void addDistanceProfile()
	{

		// Recompute offset using the last cumulative distance stored in
		// the check in profile
		if (mCheckIn.containsProperty("distance_profile"))
		{
			if (!mProfileCumulativeDistance.isEmpty())
			{
				final Number[] lastDistanceEntry = mProfileCumulativeDistance.getLast();
				if (lastDistanceEntry != null)
				{
					if (lastDistanceEntry.length == 2)
					{
						// New cumulative distances continue from the last stored value. This only
						// applies when the entry is a [time, value] pair.
						mDistanceOffset = lastDistanceEntry[1].floatValue();
					}
				}
			}
		}
	}

	/**
	 * Sends a broadcast to let other components know about a change in the
	 * check in.
	 */
	private void broadcastCheckInChange()
	{
		try
		{
			final ObjectMapper smileMapper = ObjectMapperProvider.getSharedSmileInstance();
			// Leave out identifiers and large profiles
			final Map<String, Object> m = new HashMap<String, Object>(mCheckIn.getSecondaryValues());
			m.remove("id");
			m.remove("client_id");
			m.remove("user_id");
			m.remove("path");
			m.remove("distance_profile");
			m.remove("calorie_profile");
			m.remove("heartrate_profile");
			m.remove("pace_profile");
			m.remove("cadence_profile");
			m.remove("speed_profile");
			m.remove("steps_profile");
			CheckIn newCheckIn = new CheckIn(mCheckIn.getPrimaryValues(), m);
			byte[] smileData = smileMapper.writeValueAsBytes(newCheckIn);
			Intent checkInChangedIntent = new Intent("com.cyvoria.glucosebuddyfree.intents.ACTIVITY_TRACKER_STATE_CHANGED");
			checkInChangedIntent.putExtra("com.cyvoria.glucosebuddyfree.intents:ACTIVITY_TRACKER_CHECK_IN", smileData);
			// The second argument is a receiver permission, so only receivers holding it get the
			// broadcast.
			mApplicationContext.sendBroadcast(checkInChangedIntent, "com.cyvoria.glucosebuddyfree.intents.ACTIVITY_TRACKER_STATE_CHANGED");

		}
		catch (Throwable throwable)
		{
			Log.e(LOG_TAG, "Could not broadcast check in!", throwable);
		}
	}

	/**
	 * Returns a reference to the current check in managed by this updater.
	 * 
	 * @return check in or <code>null</code> if no check in is active at the
	 *         moment
	 */
	public synchronized CheckIn getCheckIn()
	{
		return mCheckIn;
	}

	/**
	 * Synchronizes a check in to the backend.
	 * 
	 * @param checkIn check in that should be synced now
	 */
	private synchronized void syncCheckIn(final CheckIn checkIn)
	{
		if (checkIn != null)
		{
			// Save the check in data into a file
			final Uri checkInFileUri = CheckinSyncServiceAPI.writeCheckInToFile(checkIn);

			if (checkInFileUri != null)
			{
				// Start the sync service with an update request for the file
				final Bundle data = new Bundle();
				data.putString("ACTION TYPE", "UPDATE");
				data.putParcelable("CHECK INS FILE URI KEY", checkInFileUri);
				CheckinSyncServiceAPI.start(mApplicationContext, data);
			}
		}
	}

	/**
	 * Updates the check in using the current version of the check in and a
	 * reference to the location snapshots if available.
	 * <p>
	 * Note: Current speed and cadence are also changed by this call.
	 * </p>
	 * 
	 * @param totalSteps total number of steps counted so far
	 * @param totalElevationGain elevation gain of this path
	 * @param stepCounterProfile arrays of new step detector events
	 * @param locationpProfile arrays of positions (optional, <code>null</code>
	 *            or empty when no GPS has applied)
	 */
	@SuppressWarnings("deprecation")
	public synchronized void onNewMotionProcessorData(final double totalSteps, final float totalElevationGain, final MotionProcessorStepCounterDetail[] stepCounterProfile, final MotionProcessorLocation[] locationpProfile)
	{
		// Only live check ins are updated; finalization clears the live flag, so late processor
		// data is ignored.
		if ((mCheckIn != null) && (mCheckIn.getLive() != null) && mCheckIn.getLive())
		{
			Log.d(LOG_TAG, "onNewMotionProcessorData");
			final long currentTimeStamp = System.currentTimeMillis();

			// Update the timestamp of the check in slightly ahead of the current time
			mCheckIn.setTimestamp(3 + currentTimeStamp);
			// End time is the current time
			mCheckIn.setEnd(currentTimeStamp);
			// Each update bumps the version so the sync side can order successive writes.
			mCheckIn.setVersion(++mCheckInVersion);

			// While paused, the active time ends at the last pause start
			final long activityEndTime;
			// Worked example: pauses [10000, 25000, 40000] (odd, so paused) and start 0 give an
			// end of 40000 and an active time of 40000 - (25000 - 10000) = 25000 ms, while
			// duration keeps counting wall time.
			final long pauseAndResumeLength = mPauses.size();
			// The count of entries that form completed pause/resume pairs; a trailing open pause
			// is left out because its span is already cut off by activityEndTime.
			final long numPairs = pauseAndResumeLength % 2 == 1 ? pauseAndResumeLength - 1 : pauseAndResumeLength;
			final long pauseLength;
			// Compute the active time: time since start minus all completed
			// pause intervals
			if (pauseAndResumeLength % 2 == 0) // Not paused?
			{
				activityEndTime = currentTimeStamp;
			}
			else
			{
				// While paused, the active time stops at the last pause start. This relies on
				// getStart() being non-null, which setCheckIn guarantees.
				activityEndTime = mCheckIn.getStart() + mPauses.getLast().longValue();
			}
			long pauseLength_tmp = activityEndTime - mCheckIn.getStart();
			for (int pauseOffset = 0; pauseOffset < numPairs; pauseOffset += 2)
				pauseLength_tmp -= (mPauses.get(pauseOffset + 1).longValue() - mPauses.get(pauseOffset).longValue());
			// Clamped so that pauses longer than the elapsed time never yield a negative active
			// duration.
			pauseLength = Math.max(pauseLength_tmp, 0L);

			// Set duration of activity so far
			mCheckIn.setDuration((currentTimeStamp - mCheckIn.getStart()) / 1000.0);

			// Set active duration (duration without pauses)
			mCheckIn.setActiveDuration(((double) pauseLength) / 1000.0);

			// Update steps
			if (mIncludeStepCounter)
			{
				// The double total is rounded before the int cast, e.g. 12.6 + 0 gives 13.
				mCheckIn.setSteps((int) Math.round(totalSteps + mStepsOffset));
			}

			if (stepCounterProfile != null)
			{
				if (logMovement)
				{
					handleStepCounterDetails(stepCounterProfile);
				}
			}

			// Update path and elevation gain
			if (mIncludeGPS)
			{
				if ((locationpProfile != null) && (locationpProfile.length > 0))
				{
					this.handleLocations(locationpProfile);
				}
				// The elevation gain is written only once the path has at least two points.
				if (mProfilePath.size() > 1)
				{
					mCheckIn.setProperty("elevationGain", Float.valueOf(totalElevationGain + mElevationGainOffset));
				}

			}
			// Update calories if we have a calculator
			if (mCaloriesStatisticsCalculator != null)
			{
				final Float calories = mCaloriesStatisticsCalculator.computeCalories(mUserProfile, mCheckIn);
				// A null or non-positive result clears the calories instead of storing zero.
				if ((calories != null) && (calories > 0))
					mCheckIn.setCalories(calories);
				else
					mCheckIn.setCalories(null);
			}

			// (Re-)sync the check-in if the threshold has passed
			if ((activityEndTime - mLastSyncTimestamp) > SYNC_THRESHOLD_IN_MILLISECONDS)
			{
				mLastSyncTimestamp = activityEndTime;
				syncCheckIn(mCheckIn);

				// Refresh the file used to restore the check in
				final String checkInUriStr = mRestoreSharedPreferences.getString("CheckInFileUri", null);
				if (checkInUriStr != null)
				{
					// Delete existing file
					try
					{
						final File checkInFile = new File(Uri.parse(checkInUriStr).getPath());
						checkInFile.delete();
					}
					catch (Throwable throwable)
					{
						Log.e(LOG_TAG, throwable);
					}
					// Write a new one to ensure it uses the new check in values
					final Uri checkInFileUri = CheckinSyncServiceAPI.writeCheckInToFile(mCheckIn);
					// Write the file URI in shared preferences (used to restore the check in if the app closes abruptly)

					final SharedPreferences.Editor prefsEditor = mRestoreSharedPreferences.edit();
					if (checkInFileUri != null)
						prefsEditor.putString("CheckInFileUri", checkInFileUri.toString());
					prefsEditor.apply();
				}
			}

			// Broadcast check in change
			if ((activityEndTime - mLastBroadcastTimestamp) > BROADCAST_THRESHOLD_IN_MILLISECONDS)
			{
				mLastBroadcastTimestamp = activityEndTime;
				broadcastCheckInChange();
			}
		}
	}

	/**
	 * Collapses runs of equal values, comparing index 1 only. With values 5, 5 followed by a new
	 * 5, the last 5 is replaced, so a flat stretch keeps its first point and its latest point.
	 * Lists of size 0 or 1 always append.
	 */
	private void addTimestampValueNodeToLinkedList(final LinkedList<Number[]> target, final Number[] newTimstampValuePair)
	{
		if (target.size() > 1)
		{
			final ListIterator<Number[]> lastListElements = target.listIterator(target.size());
			// Save position of last
			final Number[] lastElement = lastListElements.previous();
			// Wind back once more to determine list tail
			if ((lastListElements.previous()[1].doubleValue() == lastElement[1].doubleValue()) && (lastElement[1].doubleValue() == newTimstampValuePair[1].doubleValue()))
			{
				// Remove last element if the last two have the same value as the new one
				target.removeLast();
			}
			target.add(newTimstampValuePair);
		}
		else
			target.add(newTimstampValuePair);
	}

	private void handleStepCounterDetails(final MotionProcessorStepCounterDetail[] details)
	{
		for (int i = 0; i < details.length; i++)
		{
			/**
			 * Update speed and distance profiles.
			 */
			final Number[] cumulativeDistanceTimeStamp = MotionProcessorStepCounterDetail.toCumulativeDistanceArray(mStartTime, details[i], mDistanceOffset);

			addTimestampValueNodeToLinkedList(mProfileCumulativeDistance, cumulativeDistanceTimeStamp);

			final Number[] speedTimeStamp = MotionProcessorStepCounterDetail.toSpeedArray(mStartTime, details[i]);

			addTimestampValueNodeToLinkedList(mProfileSpeed, speedTimeStamp);

			if (details[i].getSpeed() > mMaxSpeed)
			{
				mMaxSpeed = details[i].getSpeed();
			}

			if (mIncludeStepCounter)
			{
				final Number[] stepsPerMinuteTimeStamp = MotionProcessorStepCounterDetail.toStepsPerMinuteArray(mStartTime, details[i]);

				// The size before and after the add weights the running mean. For example, 4
				// entries averaging 100 plus a new 120 in 5 entries gives (400 + 120) / 5 = 104.
				final int avgSpeedDenom_old = mProfileStepsPerMinute.size();

				addTimestampValueNodeToLinkedList(mProfileStepsPerMinute, stepsPerMinuteTimeStamp);

				final int avgSpeedDenom_new = mProfileStepsPerMinute.size();

				if ((details[i].getStepsPerMinute() > 0) && (avgSpeedDenom_new > 0))
				{
					mAverageCadence = ((avgSpeedDenom_old * mAverageCadence) + details[i].getStepsPerMinute()) / avgSpeedDenom_new;
					if (details[i].getStepsPerMinute() > mMaxCadence)
					{
						mMaxCadence = details[i].getStepsPerMinute();
					}
				}
			}
		}
		if (mIncludeStepCounter)
		{
			// Copies are stored, so later additions to the internal lists do not change the values
			// already set on the check in.
			mCheckIn.setProperty("cadence_profile", new LinkedList<Number[]>(mProfileStepsPerMinute));
			mCheckIn.setProperty("maxCadence", Double.valueOf(mMaxCadence));
			// The average is capped at the maximum, so the stored average never exceeds the stored
			// max.
			mCheckIn.setProperty("averageCadence", Double.valueOf(Math.min(mAverageCadence, mMaxCadence)));
			if (details.length > 0)
			{
				mCheckIn.setProperty("currentCadence", Double.valueOf(details[details.length - 1].getStepsPerMinute()));
			}
		}

		mCheckIn.setProperty("speed_profile", new LinkedList<Number[]>(mProfileSpeed));
		mCheckIn.setProperty("distance_profile", new LinkedList<Number[]>(mProfileCumulativeDistance));
		if (details.length > 0)
		{
			mCheckIn.setProperty("currentSpeed", Double.valueOf(details[details.length - 1].getSpeed()));
			mCheckIn.setProperty("distance", Double.valueOf(details[details.length - 1].getCumulativeDistance() + mDistanceOffset));
		}
		final double distance, activeDuration;
		// The distance read here is the one just set from the last detail's cumulative distance plus the restored offset.
		// The average speed is distance over active seconds, e.g. 1500 / 600 = 2.5.
		if (mCheckIn.getDistance() != null)
			distance = mCheckIn.getDistance().floatValue();
		else
			distance = 0.0;

		if (mCheckIn.getActiveDuration() != null)
			activeDuration = mCheckIn.getActiveDuration();
		else
			activeDuration = 0.0;
		// Set average speed
		if ((distance > 0.0) && (activeDuration > 0.0))
		{
			mAverageSpeed = (float) (distance / activeDuration);
			mCheckIn.setProperty("averageSpeed", Double.valueOf(Math.min(mAverageSpeed, mMaxSpeed)));
			mCheckIn.setProperty("maxSpeed", Double.valueOf(mMaxSpeed));
		}
	}

	private void handleLocations(final MotionProcessorLocation[] locationProfile)
	{
		for (int i = 0; i < locationProfile.length; i++)
		{
			/**
			 * Update path.
			 */
			mProfilePath.add(MotionProcessorLocation.toArray(mStartTime, locationProfile[i]));
		}

		if (mProfilePath.size() > 0)
		{
			mCheckIn.setProperty("path", new LinkedList<Number[]>(mProfilePath));
		}
		else
		{

			mCheckIn.removeProperty("path");
			// The fragmented form of the path property is removed too, so no stale path survives.
			mCheckIn.removeProperty(CheckInFragmentedPropertiesService.Companion.createFragmentedProperty("path"));
		}
	}

	/**
	 * Determines the pause state of the update.
	 * 
	 * @return <code>true</code> if this updater is paused; otherwise
	 *         <code>false</code>
	 */
	public synchronized boolean isPaused()
	{
		// An odd number of entries means an open pause with no matching resume.
		return ((mPauses.size() % 2) == 1);
	}

	/**
	 * Pauses this updater by adding the check in end time relative to the
	 * activity start time into {@link #mPauses}.
	 * 
	 * @return <code>true</code> if a check in was active and not paused
	 */
	@SuppressWarnings("deprecation")
	public synchronized boolean pause()
	{
		if ((mCheckIn != null) && ((mPauses.size() % 2) == 0))
		{
			// The pause time is taken from the check in end, i.e. the last motion update, not the
			// current clock. If start or end is null, nothing is added but true is still returned.
			final Long timeRelToStart = timeRelativeToTime(mCheckIn.getStart(), mCheckIn.getEnd());
			if (timeRelToStart != null)
				mPauses.add(timeRelToStart);
			mCheckIn.setProperty("pauses", new LinkedList<Long>(mPauses));
			return true;
		}
		else
			return false;
	}

	/**
	 * Resumes this updater by adding the check in end time relative to the
	 * activity start time into {@link #mPauses}.
	 * 
	 * @return <code>true</code> if a check in was active and paused
	 */
	@SuppressWarnings("deprecation")
	public synchronized boolean resume()
	{
		if ((mCheckIn != null) && ((mPauses.size() % 2) == 1))
		{
			// Same rule as pause(): the resume offset comes from the check in end time.
			final Long timeRelToStart = timeRelativeToTime(mCheckIn.getStart(), mCheckIn.getEnd());
			if (timeRelToStart != null)
				mPauses.add(timeRelToStart);
			mCheckIn.setProperty("pauses", new LinkedList<Long>(mPauses));
			return true;
		}
		else
			return false;
	}

	/**
	 * Determines whether the check in updater is expecting MotionProcessor
	 * location updates for its check in.
	 * 
	 * @return <code>true</code> if the updater is waiting for MotionProcessor
	 *         location updates
	 */
	public synchronized boolean isIncludingGPSLocations()
	{
		return mIncludeGPS;
	}

	/**
	 * Determines whether the check in updater is expecting MotionProcessor
	 * step-counter updates for its check in.
	 * 
	 * @return <code>true</code> if the updater is waiting for MotionProcessor
	 *         step-counter updates
	 */
	public synchronized boolean isIncludingStepCounterData()
	{
		return mIncludeStepCounter;
	}

	/**
	 * Stops the check-in and clears all values connected to the managed
	 * {@link #mCheckIn}. The updater gets reset so that the next check in can be
	 * used for updates immediately.
	 */
	@SuppressWarnings("deprecation")
	public synchronized void finalizeCheckInIfNeeded()
	{
		// Clear speed and distance values
		mProfileCumulativeDistance.clear();
		// Profiles and statistics are reset whether or not a check in is active.
		mProfilePath.clear();
		mProfileSpeed.clear();
		mProfileStepsPerMinute.clear();
		mLastBroadcastTimestamp = 0;
		mDistanceOffset = 0;
		mStepsOffset = 0;
		mElevationGainOffset = 0.0f;

		mMaxCadence = 0.0d;
		mAverageCadence = 0.0d;

		mMaxSpeed = 0.0d;
		mAverageSpeed = 0.0d;

		// End updating and save the final check-in
		if (mCheckIn != null)
		{
			Log.d(LOG_TAG, "Finalizing checking with remote id \"" + mCheckIn.getRemoteId() + "\"");

			mCheckIn.removeProperty("currentSpeed");
			mCheckIn.removeProperty("currentCadence");

			// Prevent additional updates
			mCheckIn.setVersion(++mCheckInVersion);
			mCheckIn.setLive(false);

			// Finalize unresumed pause
			if ((mPauses.size() % 2) == 1)
			{
				// An open pause is closed at the end time, so the stored pauses always come in
				// pairs.
				final Long timeRelToStart = timeRelativeToTime(mCheckIn.getStart(), mCheckIn.getEnd());
				// Close the pause, or drop it if no end time is known
				if (timeRelToStart != null)
					mPauses.add(timeRelToStart);
				else
					mPauses.removeLast();
			}

			// Write pauses
			if (mPauses.size() > 0)
			{
				mCheckIn.setProperty("pauses", new LinkedList<Long>(mPauses));
			}
			else
			{

				mCheckIn.removeProperty("pauses");
			}

			// Send the newly finalized check in
			syncCheckIn(mCheckIn);
			broadcastCheckInChange();

			// Clear the check in itself
			mCheckIn = null;
		}

		// Pauses are cleared even with no check in, so the next one starts unpaused.
		mPauses.clear();
	}

	/**
	 * Sets whether movement profiles (path, cadence, speed and distance) are
	 * recorded.
	 * 
	 * @param logMovement <code>false</code> to skip recording movement profiles
	 */
	public void setLogMovement(final boolean logMovement)
	{
		// This affects restoring on the next setCheckIn and the recording of later updates. A
		// check in already restored keeps its lists.
		this.logMovement = logMovement;
	}
}
