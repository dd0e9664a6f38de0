/*
 * Builds an exercise-calorie figure and a list of activities for the day of a selected check-in,
 * and reports both to a CheckinServiceEventListener. After setCheckin and setService,
 * fetchServiceForCalories clears the per-minute arrays and starts two asynchronous queries for
 * that day. One is for steps check-ins, whose steps profiles (inline, cached or fetched) are
 * spread into per-minute calorie slots. The other is for all check-ins: it lists activity
 * subtypes, spreads activity calories over their minutes and sums the reported total. Both paths
 * share the minute arrays and mUserProfile and end in updateExerciseCalories, so the listener can
 * be called several times per fetch.
 */
package com.tellalio.android.argus.calories.controllers;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInFragmentedPropertiesService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.utils.CheckInCaloriesStatisticsCalculator;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.StepsStatisticsCalculator;
import com.tellalio.android.argus.utils.datetime.DateUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ConsumedCaloriesMealChartController
{
	private ICheckIn mCheckIn;
	private UserProfile mUserProfile;
	private CheckInsSyncService mCheckInsSyncService;
	private static final String LOG_TAG = "ConsumedCaloriesMealChartController";
	private CheckinServiceEventListener mCheckinServiceEventListener;
	
	/**
	 * Receives the day's steps check-ins and hands each one to fetchStepsProfileFromCheckin; a
	 * null cursor ends the pass with no update.
	 */
	private final CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> mStepsQueryResultsListener = new CheckInsSyncService.OnQueryResultsListener<CheckInsCursor>()
	{
		@Override
		public void onQueryResults(CheckInsCursor cursor)
		{
			if(cursor == null)
				return;
			
			for(int i=0; i<cursor.getCount(); i++)
			{
				ICheckIn checkin = cursor.getObjectAtPosition(i);
				fetchStepsProfileFromCheckin(checkin);
			}			
		}
	};
	
	/**
	 * Total reported to the listener: the sum of activity calories plus the rounded largest extra
	 * (total minus basal) calories of any single steps check-in. It is reset by clearData.
	 */
	private double mExerciseCaloriesFromDatabase;
	/**
	 * Receives every check-in of the day. It first reports the distinct activity subtypes, then
	 * fills the minute slots from activities and recomputes mExerciseCaloriesFromDatabase.
	 */
	private final CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> mActivitiesQueryResultsListener = new CheckInsSyncService.OnQueryResultsListener<CheckInsCursor>()
	{
		@Override
		public void onQueryResults(CheckInsCursor cursor)
		{
			if(cursor == null)
				return;
			
			updateActivities(cursor);
		
            float caloriesFromActivities = 0.0f;
            float caloriesFromSteps = 0.0f;
			for(int i=0; i<cursor.getCount(); i++)
			{
				ICheckIn checkin = cursor.getObjectAtPosition(i);
				if(checkin.getType().equalsIgnoreCase("activity"))
				{
					calculateCaloriesFromActivity(checkin);
				}
				// Steps check-ins are not summed; only the largest extra is kept. Example: totals
				// 500 and 350 with basals 400 and 300 give extras 100 and 50, so 100 is used.
				if (checkin.getType().equalsIgnoreCase("activity")) {
                    caloriesFromActivities += checkin.getCalories() != null ?checkin.getCalories() :0;
                } else if (checkin.getType().equalsIgnoreCase("steps")) {
					float basalCalories = checkin.getBasalCalories() != null ? checkin.getBasalCalories() :0;
					float totalCalories = checkin.getCalories() != null ?checkin.getCalories() :0;
					float extraCalories = totalCalories > basalCalories ? totalCalories - basalCalories :0;
                    if (extraCalories > caloriesFromSteps)
						caloriesFromSteps = extraCalories;
                }
			}

            mExerciseCaloriesFromDatabase = caloriesFromActivities + Math.round(caloriesFromSteps);

            // The profile from the repository replaces the one passed to fetchServiceForCalories
            // before the total is reported.
            TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(userProfile -> {
                mUserProfile = userProfile;
                updateExerciseCalories(userProfile);
			});

        }
	};
	
	public ConsumedCaloriesMealChartController(CheckinServiceEventListener listener)
	{
		mCheckinServiceEventListener = listener;
	}
	
	public void setCheckin(ICheckIn checkin)
	{
		mCheckIn = checkin;
	}
	
	public void setService(CheckInsSyncService service)
	{
		mCheckInsSyncService = service;
	}
	
	/**
	 * Swapping in the no-op NULL listener lets query and network callbacks that arrive after
	 * detaching run without touching the old listener.
	 */
	public void detachView()
	{
		mCheckinServiceEventListener = null;
		mCheckinServiceEventListener = CheckinServiceEventListener.NULL;
	}

	/**
	 * Needed before each fetch because the minute slots only keep maxima and steps counts
	 * accumulate; stale values from an earlier day would otherwise survive.
	 */
	private void clearData()
	{
		for(int i=0; i<mStepsInMinutesBracket.length; i++)
			mStepsInMinutesBracket[i] = 0;
		
		for(int i=0; i<mCaloriesInMinutesBracket.length; i++)
			mCaloriesInMinutesBracket[i] = 0;
		
		mExerciseCaloriesFromDatabase = 0;
	}

	
	/**
	 * Does nothing until both a service and a check-in are set. Both queries use the check-in's
	 * day index, and the second passes a null type so that activities and steps arrive together.
	 */
	public void fetchServiceForCalories(UserProfile userProfile)
	{
		if(mCheckInsSyncService == null || mCheckIn == null)
			return;
		
		mUserProfile = userProfile;
		
		clearData();

		Long stepsCheckinTimeStampInDays = mCheckIn.countTimestampInDays();
		
		mCheckInsSyncService.queryCheckInsByTypeAsynchronously("steps", null, stepsCheckinTimeStampInDays, mStepsQueryResultsListener);
		mCheckInsSyncService.queryCheckInsByTypeAsynchronously(null, null, stepsCheckinTimeStampInDays, mActivitiesQueryResultsListener);
	}
	
	/**
	 * Case-insensitive match on subtype, used to keep one stub per activity subtype.
	 */
	private boolean contains(List<ActivityStub> list, String value)
	{
		for(ActivityStub stub : list)
		{
			if(stub.getSubtype().equalsIgnoreCase(value))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Keeps the first activity check-in seen for each subtype, with its timestamp, in cursor
	 * order. The listener is called even when the list is empty.
	 */
	private void updateActivities(CheckInsCursor cursor)
	{
		List<ActivityStub> activities = new ArrayList<ConsumedCaloriesMealChartController.ActivityStub>();
		
		for(int i=0; i<cursor.getCount(); i++)
		{
			ICheckIn checkIn = cursor.getObjectAtPosition(i);
			String subtype = checkIn.getSubtype();
			String type = checkIn.getType();
			if(!contains(activities, subtype) && type.equalsIgnoreCase("activity"))
				activities.add(new ActivityStub(checkIn.getTimeStamp(), subtype));
		}

		mCheckinServiceEventListener.onActivitiesFromSelectedDayFetched(activities);
	}

	
	/**
	 * One slot per minute of the day. Each slot holds the highest calories-per-minute rate from
	 * any activity or steps entry covering that minute, so overlapping sources are not added
	 * together.
	 */
	private final double[] mCaloriesInMinutesBracket = new double[DateUtils.MINUTES_IN_DAY];
	/**
	 * Steps counted per minute of the day. Unlike the calorie slots, these accumulate across steps
	 * profile entries.
	 */
	private final long[] mStepsInMinutesBracket = new long[DateUtils.MINUTES_IN_DAY];
	/**
	 * Spreads an activity's calories evenly over the minutes between start and end, shifted by the
	 * time zone. Active duration falls back to duration, and active calories fall back to
	 * calories, then to 0. Example: 300 calories over 30 minutes of active time gives 10 per
	 * minute. A start at 08:00 local time is 28,800,000 ms into the day, which is slot 480.
	 */
	private void calculateCaloriesFromActivity(ICheckIn checkin)
	{
		if(checkin.getStart() == null || checkin.getEnd() == null)
			return;
		
		long days = checkin.countTimestampInDays();
		long date = days * 86400000L;
		// The time zone is in hours; 3.6E06 ms per hour makes a zone of 2.0 into 7,200,000 ms.
		long timeZone = (long)(checkin.getTimeZone() * 3.6E06F);
		
		Double durationInSeconds = checkin.getDuration() == null ? 0d : checkin.getDuration();
		Double activeDurationInSeconds = checkin.getActiveDuration();
		activeDurationInSeconds = (activeDurationInSeconds == null) ? durationInSeconds : checkin.getActiveDuration(); 
		
		float calories = checkin.getActiveCalories() == null ? (checkin.getCalories() != null ? checkin.getCalories() : 0) : checkin.getActiveCalories();
		
		double caloriesPerMinute = (double)calories / (activeDurationInSeconds / (double)DateUtils.SECONDS_IN_MINUTE);
		
		Pauses pauses = calculateProgress(checkin, timeZone, date);
		
		long startOffsetRelativeToDay = checkin.getStart() + timeZone - date;
		long endOffsetRelativeToDay = checkin.getEnd() + timeZone - date;
		
		final int DateUtilsMillisInAMinute = 60000;
		
		int startBracket = (int)(startOffsetRelativeToDay / DateUtilsMillisInAMinute);
		int endBracket = (int)(endOffsetRelativeToDay / DateUtilsMillisInAMinute);
		
		// Start is clamped to the first slot and end to the array length, because the loop treats
		// end as exclusive.
		if(startBracket < 0)
			startBracket = 0;
		if(endBracket > mCaloriesInMinutesBracket.length)
			endBracket = mCaloriesInMinutesBracket.length;
			

		for(int i=startBracket; i < endBracket; i++)
		{
			// Paused minutes are skipped, and other minutes only raise a slot, never lower it.
			if (pauses.isInPauseRange(i))
				continue;
			
			if(mCaloriesInMinutesBracket[i] < caloriesPerMinute)
				mCaloriesInMinutesBracket[i] = caloriesPerMinute;
		}
	}
	
	/**
	 * Turns the "pauses" property, a list of Integer millisecond offsets from the start, into
	 * minute-of-day ranges. Entries are read as start/end pairs, and a trailing odd entry is
	 * ignored. Example: a start at 08:00 local time with pauses 600000 and 1200000 gives minutes
	 * 490 and 500.
	 */
	private Pauses calculateProgress(ICheckIn checkIn, long timezoneOffset, long timestampInMillisecondsBeginningOfTheDay)
	{
		final List<Object> pauses = checkIn.getPropertyAsList("pauses");
		final Pauses result = new Pauses();
		if (pauses == null || pauses.isEmpty())
			return result;

		List<Integer> pausesInMinutes = new ArrayList<Integer>();
		for (final Object pausesMillisOffsetAsObject : pauses)
		{
			final Integer pausesMillisOffset = (Integer)pausesMillisOffsetAsObject;
			final long offset = timezoneOffset + checkIn.getStart() + pausesMillisOffset - timestampInMillisecondsBeginningOfTheDay;
			final int pauseInMinutes = (int) (offset / 60000L);
			pausesInMinutes.add(pauseInMinutes);
		}

		// Pause offsets come in start/end pairs
		for (int i = 0, pausesInMinutesSize = pausesInMinutes.size(); i+1 < pausesInMinutesSize; i+=2)
		{
			final Integer startActivityPause = pausesInMinutes.get(i);
			final Integer endActivityPause = pausesInMinutes.get(i+1);
			result.tryAdd(startActivityPause, endActivityPause);
		}
		return result;
	}
	
	/**
	 * Finds the steps profile in one of three places, in order: inline on the check-in, then in
	 * the fragment cache, then from the server. If the check-in carries neither the property nor
	 * its fragment marker, it is skipped.
	 */
	private void fetchStepsProfileFromCheckin(final ICheckIn checkin)
	{
		// Check whether checkin contains steps profile fragment or not!
		if(checkin.containsProperty("steps_profile"))
		{
			List<List<List<Long>>> stepsProfile = checkin.getPropertyAsList("steps_profile");
			calculateCaloriesFromStepsProfile(mUserProfile, checkin, stepsProfile);
			return;
		} else {
			String stepsProfileFragmentProperty = CheckInFragmentedPropertiesService.Companion.createFragmentedProperty("steps_profile");
			if(!checkin.containsProperty(stepsProfileFragmentProperty))
				return;
		}
		
		// The cache and network lookups both need the service, which releaseService may have
		// cleared.
		if(mCheckInsSyncService == null)
			return;
		
		ArrayList arrayList = mCheckInsSyncService.loadFragmentPropertyFromCache(checkin, ArrayList.class, "steps_profile");
		if(arrayList != null)
		{
			calculateCaloriesFromStepsProfile(mUserProfile, checkin, arrayList);
			return;
		}
		
		// First check whether checkin id exists or not?
		if(checkin.getId() == null)
		{
			Log.e(LOG_TAG, "CheckIn contains steps profile fragment, but does not check in ID! As result check in steps profile cannot be loaded!");
			return;
		}
		
		// Fragment was not found in cache, fetch it from the cloud!
		mCheckInsSyncService.loadFragmentPropertyAsynchronous(checkin, ArrayList.class, "steps_profile", new API.OnAPIAsyncResponse<ArrayList>()
		{
			public void onAPIRequestSuccess(APIRequest<ArrayList> request, ArrayList response)
			{
				calculateCaloriesFromStepsProfile(mUserProfile, checkin, response);
			}
			
			public void onAPIRequestFailure(APIRequest<ArrayList> request, APIException exception) 
			{
				// Failures are passed to the shared handler, which only logs a warning.
				mStepsProfileAPIAsyncResponse.onAPIRequestFailure(request, exception);
			}
		});
	}
	
	/**
	 * Each profile entry is a pair: an offset added to the check-in start, and a steps count. The
	 * offset's minute of the day is clamped into range, and the steps are added to that slot. The
	 * accumulated count is divided by DateUtils.SECONDS_IN_MINUTE, turned into a MET value and
	 * then into calories for one minute. The slot keeps the larger of its current value and this
	 * result.
	 */
	private void calculateCaloriesFromStepsProfile(UserProfile userProfile,
                                                   ICheckIn checkin, List steps)
	{
		if(checkin == null || checkin.getStart() == null || steps == null)
			return;
		
		Iterator<List<Number>> stepsIterator = steps.iterator();
		while (stepsIterator.hasNext())
		{
			long timestampInDays = checkin.countTimestampInDays();
			long timestampInMillisecondsBeginningOfTheDay = timestampInDays * 86400000L;
			long timeZoneOffset = (long)(checkin.getTimeZone() * 3.6E06F);
			
			List<Number> stepProfileItem = stepsIterator.next();
			long timestampRelativeToCheckinMinutes = stepProfileItem.get(0).longValue();
			long stepsCount = stepProfileItem.get(1).longValue();
			
			long timestampInMillisecondsWithOffset = checkin.getStart() + timeZoneOffset + timestampRelativeToCheckinMinutes;
			long timestampRelativeToTheDay = timestampInMillisecondsWithOffset - timestampInMillisecondsBeginningOfTheDay;
			int timestampInMinutes = (int) (timestampRelativeToTheDay / 60000L);
			timestampInMinutes = clampMinute(timestampInMinutes);
			
			mStepsInMinutesBracket[timestampInMinutes] += stepsCount;
			long stepsPerMinute = (long) (mStepsInMinutesBracket[timestampInMinutes] / DateUtils.SECONDS_IN_MINUTE); 
			
			Double met = (double) StepsStatisticsCalculator.computeMetFromStepsFrequency(stepsPerMinute, userProfile);
			
			Float caloriesBurnedPerMinute = CheckInCaloriesStatisticsCalculator.computeCalories(userProfile, met, (long) DateUtils.SECONDS_IN_MINUTE);
			// A null calorie result counts as 0 so the slot comparison cannot unbox null.
			if(caloriesBurnedPerMinute == null)
				caloriesBurnedPerMinute = 0f;
			
			if(mCaloriesInMinutesBracket[timestampInMinutes] < caloriesBurnedPerMinute)
				mCaloriesInMinutesBracket[timestampInMinutes] = caloriesBurnedPerMinute;
		}
		
		updateExerciseCalories(userProfile);		
	}
	
	/**
	 * Adds up the minute slots, but the listener gets mExerciseCaloriesFromDatabase, cast to int,
	 * together with the given profile.
	 */
	private void updateExerciseCalories(UserProfile userProfile)
	{
		Double stepsCalories = 0d;
		for(double d : mCaloriesInMinutesBracket)
			stepsCalories += d;
		
		mCheckinServiceEventListener.onExerciseCaloriesUpdate((int) mExerciseCaloriesFromDatabase, userProfile);
	}
	
	/**
	 * Keeps a minute index within the slot arrays, so profile entries before or after the day land
	 * in the first or last minute.
	 */
	private int clampMinute(int minuteInput)
	{
		if(minuteInput < 0)
			return 0;
		else if(minuteInput >= DateUtils.MINUTES_IN_DAY)
			return DateUtils.MINUTES_IN_DAY-1;
		
		return minuteInput;
	}
	
	/**
	 * A shared response for steps fragment loads. On success it applies the profile to mCheckIn
	 * rather than to the check-in that was requested.
	 */
	private final API.OnAPIAsyncResponse<ArrayList> mStepsProfileAPIAsyncResponse = new API.OnAPIAsyncResponse<ArrayList>()
	{
		public void onAPIRequestSuccess(APIRequest<ArrayList> request, ArrayList response)
		{
			calculateCaloriesFromStepsProfile(mUserProfile, mCheckIn, response);
		}
		
		public void onAPIRequestFailure(APIRequest<ArrayList> request, APIException exception) 
		{
			Log.w(LOG_TAG, "Exception while loading fragments from server!", exception);
		}
	};
	
	/**
	 * Once the service is null, fetchServiceForCalories returns early and fragment lookups stop.
	 */
	public void releaseService()
	{
		mCheckInsSyncService = null;
	}
	
	/**
	 * One activity subtype and the time of its first check-in, as passed to
	 * onActivitiesFromSelectedDayFetched.
	 */
	public class ActivityStub implements Comparable<ActivityStub>, Comparator<ActivityStub>
	{
		public ActivityStub(long timeStamp, String subtypename)
		{
			mSubtypename = subtypename;
			mTimeStamp = timeStamp;
		}
		
		private final long mTimeStamp;
		private final String mSubtypename;
		
		public long getTimestamp()
		{
			return mTimeStamp;
		}
		
		public String getSubtype()
		{
			return mSubtypename;
		}

		@Override
		public int compareTo(ActivityStub another)
		{
			return compare(this, another);
		}

		/**
		 * Orders stubs by the sign of the timestamp difference, narrowed to int.
		 */
		@Override
		public int compare(ActivityStub lhs, ActivityStub rhs)
		{
			return (int)(lhs.mTimeStamp - rhs.mTimeStamp);
		}
	}
	
	/**
	 * The valid pauses of one activity, given as minute-of-day ranges.
	 */
	private static class Pauses
	{
		private final ArrayList<Pause> mPauses = new ArrayList<Pause>();

		/**
		 * Pairs whose end is not after their start are dropped.
		 */
		private void tryAdd(int start, int end)
		{
			if (end > start)
				mPauses.add(new Pause(start, end));
		}

		private boolean isInPauseRange(int i)
		{
			for (Pause pause: mPauses)
			{
				if (pause.isInSpan(i))
					return true;
			}
			return false;
		}
	}

	/**
	 * A pause that covers minutes after mStart, up to and including mStop.
	 */
	private static class Pause
	{
		private final int mStart;
		private final int mStop;

		private Pause(int start, int stop)
		{
			mStart = start;
			mStop = stop;
		}

		private boolean isInSpan(int v)
		{
			// The start minute stays active and the stop minute is paused. Example: a pause from
			// 490 to 500 skips minutes 491 through 500.
			return v > mStart && v <= mStop;
		}
	}

	
	/**
	 * Receives the day's activity stubs and every exercise-calorie update; NULL is the no-op
	 * implementation that detachView installs.
	 */
	public interface CheckinServiceEventListener
	{
		public void onActivitiesFromSelectedDayFetched(List<ActivityStub> activities);
		public void onExerciseCaloriesUpdate(int defaultCalories, UserProfile userProfile);
		
		public CheckinServiceEventListener NULL = new CheckinServiceEventListener()
		{
			public void onActivitiesFromSelectedDayFetched(List<ActivityStub> activities) { }
			public void onExerciseCaloriesUpdate(int defaultCalories, UserProfile userProfile) { }
		};
	}
}
