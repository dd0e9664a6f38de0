/*
 * Builds or refreshes the single steps check in for one day on an AsyncTask worker thread, then
 * hands the merged per-span step data back to the UI thread. doInBackground looks up the check in
 * by a remote id derived from the day index and clamps its end to the last millisecond of the
 * start day. It merges the saved steps_profile entries with the new span map, recomputes distance,
 * calories and active time, and attaches the location path and movement events. An existing check
 * in is passed to the sync service, while a new one is inserted. The whole query-and-write runs
 * under a lock on the class, so two updaters in the process never interleave it.
 */
package com.tellalio.android.argus.tracking.steps;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInFragmentedPropertiesService;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.CheckInCaloriesStatisticsCalculator;
import com.tellalio.android.argus.utils.JsonNodeParcelableObjectWrapper;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.StepsStatisticsCalculator;
import com.tellalio.android.movementmonitor.model.MovementEvent;
import com.tellalio.android.movementmonitor.model.MovementLocation;

import io.reactivex.Completable;
import io.reactivex.subjects.CompletableSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Updates or creates steps check in in a background thread.
 */
public class AsyncStepsUpdater extends AsyncTask<Void, Void, Pair<Integer,SortedMap<Long,StepSpanData>>>
{

	/**
	 * Receives the result on the UI thread. The Integer is the larger of the summed span steps and
	 * the day total, and the map holds the merged spans keyed by end time. The whole result is
	 * null if the update failed before merging, and the total is 0 if merging itself failed.
	 */
	public interface ActionListener
	{
		void onPostExecute(Pair<Integer,SortedMap<Long,StepSpanData>> result);
	}

	/**
	 * Holds every constructor input; the constructor reads each field once, so reassigning a field
	 * afterwards has no effect on the task.
	 */
	public static class Params
	{
		public ICheckInsSyncService syncService;
		public Context              context;
		/**
		 * Day index used only to derive the remote id that identifies the day's steps check in.
		 */
		public long                 timeStampInDays;
		/**
		 * Upper bound for the check in end; doInBackground lowers it to the end of the start day
		 * when that is earlier.
		 */
		public long                 endTime;
		public long                 startTime;
		/**
		 * Day total that overrides the check in's steps and value in computeTheStatistics.
		 */
		public int                  todayStepsCount;
		public boolean              live;
		/**
		 * New step spans keyed by span end time; null is treated as an empty map ordered by
		 * TimestampComparator.
		 */
		public SortedMap<Long,StepSpanData>  stepsData;
		public List<MovementEvent> events;
		public List<MovementLocation> locations;
		public ActionListener listener;
		/**
		 * Selects FORCE_UPDATE instead of UPDATE as the sync action for an existing check in.
		 */
		public boolean forceUpdate;
	}

	public static final String LOG_TAG = "AsyncSyncServiceStepsUpdater";

	/**
	 * Property holding a list of spans, each a number list of offset from check in start, steps
	 * and distance; newly appended spans carry a fourth value equal to the offset.
	 */
	public static final String PROPERTY_STEPS_PROFILE = "steps_profile";

	private final Context                mContext;
	private final ICheckInsSyncService mCheckInsSyncService;
	private final long                   mTimeStampInDays;
	private final int                    todayStepsCount;
	private final boolean				 mLive;
	private final SortedMap<Long,StepSpanData> mStepsData;
	private final List<MovementEvent> events;
	private final List<MovementLocation> locations;
	private final LocationSigner locationSigner;
	private final ActionListener listener;
	private final boolean forceUpdate;

	/**
	 * Not final because doInBackground clamps endTime and replaces startTime with the existing
	 * check in's own start.
	 */
	private long endTime;
	private long startTime;

	/**
	 * Creates steps check ins updater.
	 *
	 * @param params the updater parameters.
	 */
	public AsyncStepsUpdater(Params params)
	{
		mContext = params.context;
		mCheckInsSyncService = params.syncService;
		mTimeStampInDays = params.timeStampInDays;
		this.endTime = params.endTime;
		this.startTime = params.startTime;
		mLive = params.live;
		mStepsData = params.stepsData;
		todayStepsCount = params.todayStepsCount;
		this.events = params.events;
		this.locations = params.locations;
		this.forceUpdate = params.forceUpdate;
		locationSigner = new LocationSigner();
		this.listener = params.listener;
	}

	/**
	 * Completed only from onPostExecute, so subscribers learn the task finished even when no
	 * listener is set.
	 */
	private final CompletableSubject completeSubject = CompletableSubject.create();

	public Completable observeCompletion()
	{
		return completeSubject;
	}

	/**
	 * Walks the saved steps_profile and writes active minutes, distance and calories to the check
	 * in. Basal calories use the MET for zero step frequency over a whole day. Walking calories
	 * per span are the step-frequency MET calories minus the basal MET calories for the same span,
	 * floored at zero. Returns the larger of the summed span steps and todayStepsCount.
	 */
	private int computeTheStatistics(final UserProfile profile, CheckIn checkIn)
	{
		float met = StepsStatisticsCalculator.computeMetFromStepsFrequency(0.0f, profile);

		// 24*60*60*1000 is 86,400,000 ms, one full day at basal MET.
		Float caloriesPerDay = CheckInCaloriesStatisticsCalculator.computeCaloriesFromSpan(profile, met, 0, 24*60*60*1000);

		float totalCalories = 0.0f;
		int totalSteps = 0;
		float totalDistance = 0.0f;
		double activeTimeInMinutes = 0.0;

		// Entry times are offsets from the check in start, so 0 here means the start itself.
		long lastTime = 0;
		for(Object dataObj: checkIn.<Object>getPropertyAsList(PROPERTY_STEPS_PROFILE))
		{
			try
			{
				// A ClassCastException from this unchecked cast is caught below, and the entry is
				// skipped.
				final List<Number> data = (List<Number>)dataObj;

				if(data == null || data.isEmpty())
				{
					continue;
				}

				final long timeSpanInMillis = data.get(0).longValue();
				int stepsCountInSpan = 0;

				if(data.size() > 1)
				{
					stepsCountInSpan = data.get(1).intValue();
				}

				totalSteps += stepsCountInSpan;

				// For example, 45 steps give 30 minutes, while 120 steps give 80, which the cap
				// lowers to 60.
				final float ownMetValueForSpanInSeconds = (float)stepsCountInSpan / 1.5f;

				// Capped at 60 per span.
				activeTimeInMinutes += Math.min(Math.min(ownMetValueForSpanInSeconds, 60.0f), 60.0f);

				// Zero-step spans only move lastTime forward, so the next span's frequency is
				// measured from this span's end.
				if(stepsCountInSpan < 1)
				{
					lastTime = timeSpanInMillis;

					continue;
				}

				// A span is taken to last at most 720,000 ms (12 minutes). With the previous end
				// at 0 and this end at 1,800,000, it is measured from 1,080,000.
				lastTime = Math.max(lastTime, timeSpanInMillis - 720000L);

				final float stepsFrequencyForSpan = StepsStatisticsCalculator.computeStepsFrequency(stepsCountInSpan, lastTime, timeSpanInMillis);

				final float distance;

				// A stored third value is used as the distance; otherwise distance is estimated
				// from the step frequency.
				if(data.size() > 2)
				{
					distance = data.get(2).floatValue();
				}
				else
				{
					distance = StepsStatisticsCalculator.computeDistanceFromStepsFrequency(stepsFrequencyForSpan, stepsCountInSpan, profile);
				}

				totalDistance += distance;

				// Baseline calories at the basal MET for this span; only the excess at the walking
				// MET counts as walking calories.
				final Float caloriesBurnt = CheckInCaloriesStatisticsCalculator.computeCaloriesFromSpan(profile, met,  lastTime, timeSpanInMillis);

				if(caloriesBurnt != null)
				{
					final float met2 = StepsStatisticsCalculator.computeMetFromStepsFrequency(stepsFrequencyForSpan, profile);

					final Float caloriesBurnt2 = CheckInCaloriesStatisticsCalculator.computeCaloriesFromSpan(profile, met2, lastTime, timeSpanInMillis);

					if(caloriesBurnt2 != null)
					{
						final Float caloriesDiff = Math.max(caloriesBurnt2 - caloriesBurnt, 0.0f);

						totalCalories += caloriesDiff;
					}
				}

				lastTime = timeSpanInMillis;
			}
			catch (Throwable e)
			{
				Log.e(LOG_TAG, "Could not extract step profile data! " + dataObj, e);
			}
		}

		checkIn.setActiveDuration(activeTimeInMinutes);
		checkIn.setDistance(totalDistance);

		// If the basal estimate is null, all three calorie fields are left unchanged.
		if(caloriesPerDay != null)
		{
			checkIn.setCalories(totalCalories + caloriesPerDay);
			checkIn.setWalkCalories(totalCalories);
			checkIn.setBasalCalories(caloriesPerDay);
		}

		// The total daily steps count overrides the check in value.
		if(checkIn.getValue() != todayStepsCount)
		{
			checkIn.setSteps(todayStepsCount);
			checkIn.setValue(todayStepsCount);
		}

		Log.d(LOG_TAG, "Steps calculation: totalToday: " + todayStepsCount +" calculated as sum: " + totalSteps);

		return Math.max(totalSteps, todayStepsCount);
	}

	/**
	 * Merges the saved steps_profile with the new spans, rewrites the profile property and
	 * recomputes the statistics. A saved entry whose absolute end matches a new span takes the
	 * higher step count and a fresh distance. Unmatched saved entries are kept, and unmatched new
	 * spans are appended. Returns the step total and all spans keyed by end time; on failure the
	 * total is 0 and the map may be partial or null.
	 */
	private Pair<Integer,SortedMap<Long,StepSpanData>> includeStepsSpanDataAndUpdateDistanceAndCalories(CheckIn checkIn, SortedMap<Long,StepSpanData> stepsData)
	{
		if(stepsData == null)
		{
			stepsData = new TreeMap<Long, StepSpanData>(new TimestampComparator());
		}

		SortedMap<Long,StepSpanData> resultMap = null;

		int totalStepsValue = 0;

		try
		{
			// Sorted map with the same ordering as the steps data.
			final SortedMap<Long,StepSpanData> sortedOutMap = new TreeMap<Long,StepSpanData>(stepsData.comparator());

			// Assigned before any merging so a later failure still returns the spans merged so
			// far.
			resultMap = sortedOutMap;

			// A copy, so matched spans can be removed without altering the caller's map; whatever
			// remains afterwards is appended.
			final SortedMap<Long,StepSpanData> pendingStepsMap = new TreeMap<Long, StepSpanData>(stepsData);

			UserProfile profile = null;

			try
			{
				// The profile may stay null and is then passed as null to the calculators.
				profile = mCheckInsSyncService.getUserProfile();
			}
			catch (final Throwable cause1)
			{
				Log.w(LOG_TAG, "Could not get user profile!", cause1);
			}

			// Ordered by offset alone, so a later entry with an offset already present is not
			// added and is dropped from the saved profile.
			final SortedSet<List<Number>> stepsProfile = new TreeSet<List<Number>>( new Comparator<List<Number>>() {
				@Override
				public int compare(List<Number> lhs, List<Number> rhs) {
					Asserts.assertTrue(!lhs.isEmpty() && !rhs.isEmpty());

					return lhs.get(0).intValue() - rhs.get(0).intValue();
				}
			});

			final List<List<? extends Number>> checkInProfileSave = checkIn.getPropertyAsList(PROPERTY_STEPS_PROFILE);

			// Falls back to the check in timestamp when there is no start.
			final long checkInStart = (checkIn.getStart() != null) ? checkIn.getStart().longValue() : checkIn.getTimeStamp();

			long lastTimestamp = checkInStart;

			if (checkInProfileSave != null && checkInProfileSave.size() > 0)
			{
				for (Object stepDataObj : checkInProfileSave)
				{
					try
					{
						@SuppressWarnings("unchecked")
						final List<Number> stepData = (List<Number>) stepDataObj;

						// Entries with fewer than two values are skipped and so vanish from the
						// rewritten profile; so do entries that throw below.
						if (stepData == null || stepData.size() <= 1)
						{
							continue;
						}

						final long relativeTimeFromCheckInStart = stepData.get(0).longValue();

						final long spanEnd = checkInStart + relativeTimeFromCheckInStart;

						// The lookup key is the absolute end: with a start of 1,000,000 and an
						// offset of 600,000 it is 1,600,000. Removing the span keeps it from being
						// appended again.
						final StepSpanData internalStepData = pendingStepsMap.remove(spanEnd);

						final StepSpanData newStepData;

						if (internalStepData != null)
						{
							// Use db version if it has higher steps count.
							final int maxStepsCount = Math.max(internalStepData.stepsCountInSpan, stepData.get(1).intValue());

							// When both counts agree, the stored entry and the new span are kept
							// unchanged.
							if(stepData.get(1).intValue() != internalStepData.stepsCountInSpan)
							{
								if(stepData.size() > 1)
								{
									// Mutates the stored list in place; that same list is what is
									// saved again.
									stepData.set(1, maxStepsCount);
								}
								else
								{
									stepData.add(1, maxStepsCount);
								}

								// Recompute the distance for the updated span.
								long startTime = Math.max(internalStepData.timestampOfStart, lastTimestamp);
								// This local shadows the startTime field. It is the later of the
								// span start and the previous profile end, so merged spans do not
								// overlap.
								if(stepData.size() > 2)
								{
									stepData.set(2, StepsStatisticsCalculator.computeDistance(profile, maxStepsCount, startTime, internalStepData.timestampOfEnd));
								}
								else
								{
									stepData.add(2, StepsStatisticsCalculator.computeDistance(profile, maxStepsCount, startTime, internalStepData.timestampOfEnd));
								}
								newStepData = new StepSpanData(maxStepsCount, startTime, internalStepData.timestampOfEnd);
							}
							else
							{
								newStepData = internalStepData;
							}
						}
						else
						{
							// A saved entry with no new span gets a distance only when it lacks
							// one, measured from the previous entry's end to its own.
							if(stepData.size() < 3)
							{
								stepData.add(2, StepsStatisticsCalculator.computeDistance(profile, stepData.get(1).intValue(), lastTimestamp, spanEnd));
								newStepData = new StepSpanData(stepData.get(1).intValue(), lastTimestamp, spanEnd);
							}
							else
							{
								newStepData = new StepSpanData(stepData.get(1).intValue(), lastTimestamp, spanEnd);
							}
						}

						// Keyed by end time, so a later span with the same end replaces an earlier
						// one.
						sortedOutMap.put(newStepData.timestampOfEnd, newStepData);

						stepsProfile.add(stepData);

						// The next span starts where this one ended.
						lastTimestamp = spanEnd;
					}
					catch (Throwable t)
					{
						Log.e(LOG_TAG, "Could not extract step profile data! " + stepDataObj, t);
					}
				}
			}

			// append new steps data from ordered map!
			for(final StepSpanData stepsSpanData : pendingStepsMap.values())
			{
				// Every remaining span goes into the result map, but only spans ending after the
				// check in start enter the profile. For a start of 1,000,000 and an end of
				// 900,000, the offset is -100,000 and the profile is skipped.
				sortedOutMap.put(stepsSpanData.timestampOfEnd, stepsSpanData);

				final long checkInRelativeStart = stepsSpanData.timestampOfEnd - checkInStart;

				if(checkInRelativeStart > 0)
				{
					List<Number> stepProfile = new ArrayList<Number>(3);

					stepProfile.add(0, checkInRelativeStart);
					stepProfile.add(1, stepsSpanData.stepsCountInSpan);
					stepProfile.add(2, StepsStatisticsCalculator.computeDistance(profile, stepsSpanData.stepsCountInSpan, stepsSpanData.timestampOfStart, stepsSpanData.timestampOfEnd));

					stepProfile.add(3, stepsSpanData.getTimestampOfEnd() - checkInStart);

					stepsProfile.add(stepProfile);
				}
			}

			// Only the local copy is cleared; the caller's map is untouched.
			pendingStepsMap.clear();

			final ArrayList<List<Number>> stepsProfileSave = new ArrayList<List<Number>>(stepsProfile);

			// The fragmented variant of the property is removed before the merged list is stored
			// inline under the plain name.
			checkIn.removeProperty(CheckInFragmentedPropertiesService.Companion.createFragmentedProperty(PROPERTY_STEPS_PROFILE));
			//profile save
			checkIn.setProperty(PROPERTY_STEPS_PROFILE, stepsProfileSave);

			// Must follow setProperty, because the statistics are read back from the profile just
			// stored.
			totalStepsValue = computeTheStatistics(profile, checkIn);

		}
		catch (Throwable t)
		{
			Log.e(LOG_TAG, "Could not update steps profile!", t);
		}

		return new Pair<Integer,SortedMap<Long,StepSpanData>>(totalStepsValue,resultMap);
	}

	@Override
	protected Pair<Integer,SortedMap<Long, StepSpanData>> doInBackground(Void... params)
	{
		Log.d(LOG_TAG, "Updater running");

		Pair<Integer,SortedMap<Long,StepSpanData>> result = null;

		boolean createNewCheckIn = true;
		CheckIn checkIn = null;

		// A class-wide lock, so separate updater instances serialize the whole lookup, merge and
		// write.
		synchronized (AsyncStepsUpdater.class)
		{
			try
			{
				final String stepsRemoteID = APIObjectUtils.generateStepsRemoteId(mTimeStampInDays);

				List<CheckIn> checkIns = null;

				try
				{
					// A failed query is treated like no match, so a new check in is created. If
					// several check ins match, only the first is updated.
					checkIns = mCheckInsSyncService.queryCheckInsByStringProperty("remoteid", stepsRemoteID);
				}
				catch (Throwable t)
				{
					Log.w(LOG_TAG, "Could not get check in from remote id!", t);
				}

				if (checkIns != null && !checkIns.isEmpty())
				{
					createNewCheckIn = false;

					checkIn = checkIns.get(0);

					// Loads a fragmented profile first, so the merge below finds the saved spans
					// under the plain property name.
					filStepsProfile(checkIn);

					// Uses the check in's own time zone; the four sets move the start time to
					// 23:59:59.999 of that day.
					Calendar cal = GregorianCalendar.getInstance(checkIn.countDateTimeZone().toTimeZone(), Locale.getDefault());
					cal.setTimeInMillis(startTime);

					cal.set(GregorianCalendar.MILLISECOND, cal.getMaximum(GregorianCalendar.MILLISECOND));
					cal.set(GregorianCalendar.HOUR_OF_DAY, cal.getMaximum(GregorianCalendar.HOUR_OF_DAY));
					cal.set(GregorianCalendar.MINUTE, cal.getMaximum(GregorianCalendar.MINUTE));
					cal.set(GregorianCalendar.SECOND, cal.getMaximum(GregorianCalendar.SECOND));

					long theEnd = Math.min(cal.getTimeInMillis(), this.endTime);

					//update the end time
					endTime = theEnd;
					checkIn.setEnd(theEnd);
					checkIn.setTimestamp(theEnd);

					if (checkIn.getStart() != null)
					{
						// Replaced by the check in's own start so the duration covers the whole
						// check in.
						startTime = checkIn.getStart();
					}

					// Integer division happens before widening, so 90,500 ms become 90.0 seconds.
					double duration = (theEnd - startTime) / 1000L;

					checkIn.setDuration(duration);
					checkIn.setLive(mLive);

					// Include the new steps data
					result = includeStepsSpanDataAndUpdateDistanceAndCalories(checkIn, mStepsData);

					try
					{
						final Session session = mCheckInsSyncService.getSession();

						if(session != null)
						{
							// The version is bumped only for check ins that already have an id;
							// without a session the id is cleared instead.
							if(checkIn.getId() != null)
							{
								checkIn.setVersion(checkIn.getVersion() + 1);
							}
							checkIn.setProperty("user_id", session.getUserId());
						}
						else
						{
							checkIn.setId(null);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					checkIn.setDeleted(false);

					// Path and events are attached before the check in is handed to the sync
					// service.
					setupLifecoinData(checkIn);
					startCheckinSyncService(checkIn);
				}

				if (createNewCheckIn)
				{
					// A new check in uses the device's default time zone, unlike the update path.
					Calendar cal = GregorianCalendar.getInstance(Locale.getDefault());
					cal.setTimeInMillis(startTime);

					cal.set(GregorianCalendar.MILLISECOND, cal.getMaximum(GregorianCalendar.MILLISECOND));
					cal.set(GregorianCalendar.HOUR_OF_DAY, cal.getMaximum(GregorianCalendar.HOUR_OF_DAY));
					cal.set(GregorianCalendar.MINUTE, cal.getMaximum(GregorianCalendar.MINUTE));
					cal.set(GregorianCalendar.SECOND, cal.getMaximum(GregorianCalendar.SECOND));

					long theEnd = Math.min(cal.getTimeInMillis(), this.endTime);
					//update the end time
					endTime = theEnd;

					checkIn = new CheckIn("steps");

					double duration = (theEnd - startTime) / 1000L;

					checkIn.setProperty("remoteid", stepsRemoteID);
					checkIn.setTimestamp(theEnd);
					checkIn.setStart(startTime);
					checkIn.setEnd(theEnd);
					checkIn.setTimestamp(theEnd);
					checkIn.setLive(mLive);

					// Starts at zero; computeTheStatistics then sets steps and value to
					// todayStepsCount when they differ.
					checkIn.setValue(0);
					checkIn.setSteps(0);
					checkIn.setVersion(0);

					checkIn.setDuration(duration);

					result = includeStepsSpanDataAndUpdateDistanceAndCalories(checkIn, mStepsData);

					setupLifecoinData(checkIn);

					final Session currentSession = SessionController.getDefaultSession();

					if(currentSession != null)
					{
						checkIn.setProperty("user_id", currentSession.getUserId());
					}

					CheckinSyncServiceAPI.insertCheckin(mContext, checkIn);
				}

				// Set only when no exception escaped; getSyncedCheckIn returns it.
				mSyncedCheckIn = checkIn;
			}
			catch (Throwable tr)
			{
				Log.e(LOG_TAG, "Could not insert new check in into database!", tr);
			}
		}

		return result;
	}

	/**
	 * A null list writes no property; an empty list writes an empty one.
	 */
	private void setupLifecoinData(CheckIn checkIn) {
		if(this.locations != null) {
			addLocationsToCheckin(checkIn, locations);
		}
		if(this.events != null) {
			addEventsToCheckin(checkIn, events);
		}
	}

	private void startCheckinSyncService(ICheckIn checkIn)
	{
		try
		{
			Bundle args = new Bundle();
			args.putString("ACTION TYPE", forceUpdate ?
                    "FORCE_UPDATE" : "UPDATE");

			args.putParcelable("CHECK IN", checkIn);

			CheckinSyncServiceAPI.start(mContext, args);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Each location becomes [offset, latitude, longitude, accuracy, hash]; with no session nothing
	 * is written. The signed time equals the location's own timestamp: with a start of 1,000,000
	 * and a location at 1,030,000, the offset is 30,000 and the signed time is 1,030,000.
	 */
	private void addLocationsToCheckin(CheckIn checkIn, List<MovementLocation> locations) {
		long start = (checkIn.getStart() != null) ? checkIn.getStart().longValue() : checkIn.getTimeStamp();

		List<List<Object>> lifecoinLocations = new ArrayList<>();
		final Session session = SessionController.getDefaultSession();
		if(session == null) {
			return;
		}
		String salt = session.getAccessToken();
		long displacement = start;
		for ( MovementLocation location : locations) {

			long relativeTimestamp = location.getTimestamp() - start;

			String locationHash = locationSigner.signLocations(
					displacement + relativeTimestamp,
					location.getLatitude(),
					location.getLongitude(),
					salt);

			List<Object> locationSample = Arrays.asList(
					relativeTimestamp,
					location.getLatitude(),
					location.getLongitude(),
					location.getAccuracy(),
					locationHash);
			lifecoinLocations.add(locationSample);

		}
		checkIn.setProperty("path", lifecoinLocations);
	}

	/**
	 * Each event becomes [offset from check in start, event name].
	 */
	private void addEventsToCheckin(CheckIn checkIn, List<MovementEvent> events) {
		List<List<Object>> lifecoinEvents = new ArrayList<>();
		long start = (checkIn.getStart() != null) ? checkIn.getStart().longValue() : checkIn.getTimeStamp();
		for (MovementEvent event : events) {
			long relativeTimestamp = event.getTimestamp();
			String eventName = event.getEvent().toString();
			List<Object> lifecoinEvent = Arrays.asList(
					relativeTimestamp - start,
					eventName
			);
			lifecoinEvents.add(lifecoinEvent);
		}
		checkIn.setProperty("events", lifecoinEvents);
	}

	/**
	 * Loads a fragmented steps profile, first from the cache and then by a full load, converts it
	 * with the shared Smile mapper into a list, and stores it under the plain name. On any failure
	 * it logs and leaves the check in as it was.
	 */
	private void filStepsProfile(CheckIn checkIn) {
		try {
			final String fragmentedPropertyName = CheckInFragmentedPropertiesService.Companion.createFragmentedProperty(PROPERTY_STEPS_PROFILE);

			if(checkIn.containsProperty(fragmentedPropertyName)) {
				// First, try to fetch steps profile from the cache.
				JsonNodeParcelableObjectWrapper objectWrapper = mCheckInsSyncService.loadFragmentPropertyFromCache(checkIn, PROPERTY_STEPS_PROFILE);

				// If the cache doesn't contain the steps profile, fetch it
				if( objectWrapper == null || objectWrapper.getWrappedNode() == null ) objectWrapper = mCheckInsSyncService.loadFragmentProperty(checkIn, PROPERTY_STEPS_PROFILE);

				//update property
				if(objectWrapper != null && objectWrapper.getWrappedNode() != null) {
					// Convert with the shared Smile mapper.
					List result = ObjectMapperProvider.getSharedSmileInstance().treeToValue(objectWrapper.getWrappedNode(), ArrayList.class);

					checkIn.removeProperty(fragmentedPropertyName);
					checkIn.setProperty(PROPERTY_STEPS_PROFILE, result);
				}
			}
		} catch (Throwable throwable) {
			Log.w(LOG_TAG, "Could not get check ins", throwable);
		}
	}

	@Override
	protected void onPostExecute(Pair<Integer,SortedMap<Long, StepSpanData>> result)
	{
		super.onPostExecute(result);
		// The subject completes before the listener is called.
		completeSubject.onComplete();

		if(listener!=null) {
			listener.onPostExecute(result);
		}
	}

	/**
	 * Null until doInBackground has finished successfully; it is written on the worker thread.
	 */
	public CheckIn getSyncedCheckIn()
	{
		return mSyncedCheckIn;
	}

	private CheckIn mSyncedCheckIn;
}
