/*
 * Builds the consumed-calories tile: an optional photo tile, then one tile whose number is the
 * remaining budget, exercise calories plus the profile's calorie budget minus calories eaten.
 * Exercise calories follow the CaloriesCache path: the cached value when present, otherwise the
 * check-in's active calories. When the entry is missing or stale, a
 * ConsumedCaloriesMealChartController calculation is started and its result is written back to the
 * cache. The profile comes from the UserProfileRetriever started in the constructor or from
 * setUserProfile, whichever ran last.
 */
package com.tellalio.android.argus.check_ins.timeline.transformers;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.calories.controllers.ConsumedCaloriesMealChartController;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.timeline.PhotoTimelineObjectCreator;
import com.tellalio.android.argus.check_ins.timeline.TimelineObjectsFactory;
import com.tellalio.android.argus.check_ins.timeline.objects.PhotoTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.TitleSubtitleBackgroundIconTimelineObject;
import com.tellalio.android.argus.utils.AppContextProvider;

import java.util.List;

public class ConsumedCaloriesTransformer implements TimelineObjectsFactory.TransformingFactory, UserProfileRetriever.UserRetrieveListener, TimelineObjectsFactory.ProfileFactory {
    private final CharSequence mCaloriesSubtitle;
    private PhotoTimelineObjectCreator mPhotoTimelineObjectCreator;
    private UnitsType mUnitsType;
    private UserProfile mUserProfile;
    /**
     * Static and shared by all instances; each calculation gets whatever service was last set,
     * possibly null.
     */
    private static CheckInsSyncService sCheckInsSyncService;

    public ConsumedCaloriesTransformer() {
        UserProfileRetriever currentProfileRetriever = new UserProfileRetriever();
        currentProfileRetriever.setRetrieveListener(this);
        currentProfileRetriever.retrieveCurrentProfile();
        mCaloriesSubtitle = AppContextProvider.getContext().getResources().getText(R.string.timeline_hexagon_subtitle_consumed_calories);
        mPhotoTimelineObjectCreator = new PhotoTimelineObjectCreator();
    }

    @Override
    public void createTimelineObjects(ICheckIn checkIn, List<TimelineObject> timelineObjects) {
        PhotoTimelineObject photoTimelineObject = mPhotoTimelineObjectCreator.createPhotoTimelineObjectIfPossible(checkIn);
        if (photoTimelineObject != null) {
            timelineObjects.add(photoTimelineObject);
        }

        // A missing calorie value counts as 0.
        final float consumedCalories = checkIn.getCalories() != null ? checkIn.getCalories() : 0;
        final float exerciseCalories;

        final CaloriesCache cache = CaloriesCache.getInstance();
        // CaloriesCache is keyed only by check-in id, so a value written for the same id by either
        // calorie transformer is read here.
        if (cache.hasCached(checkIn.getId())) {
            exerciseCalories = cache.tryGet(checkIn.getId());
        } else {
            exerciseCalories = checkIn.getActiveCalories() != null ? checkIn.getActiveCalories() : 0;
        }

        if (cache.isStale(checkIn.getId())) {
            calculateAndCacheAsynchronously(checkIn);
        }

        // Truncated toward zero and may be negative; e.g. exercise 300, budget 2000 and consumed
        // 1800.6 give 499.4, shown as 499.
        final int budget = (int) (exerciseCalories + CaloriesManager.getBudgetCalorie(mUserProfile).intValue() - consumedCalories);

        int iconId = getBackgroundIconId(checkIn);
        timelineObjects.add(new TitleSubtitleBackgroundIconTimelineObject("", "", checkIn, String.valueOf(budget), mCaloriesSubtitle , iconId));
    }

    public static void setService(CheckInsSyncService service) {
        sCheckInsSyncService = service;
    }

    @Override
    public void setUnitsType(UnitsType unitsType) {
        this.mUnitsType = unitsType;
    }

    @Override
    public UnitsType getUnitsType() {
        return mUnitsType;
    }

    private void calculateAndCacheAsynchronously(final ICheckIn checkIn) {
        ConsumedCaloriesMealChartController consumedCaloriesMealChartController = new ConsumedCaloriesMealChartController(new ConsumedCaloriesMealChartController.CheckinServiceEventListener() {
            @Override
            public void onExerciseCaloriesUpdate(final int exerciseCaloriesValue, UserProfile profile) {
                CaloriesCache.getInstance().cache(checkIn, exerciseCaloriesValue);
            }

            @Override
            public void onActivitiesFromSelectedDayFetched(List<ConsumedCaloriesMealChartController.ActivityStub> activities) {
            }
        });
        consumedCaloriesMealChartController.setService(sCheckInsSyncService);
        consumedCaloriesMealChartController.setCheckin(checkIn);
        // Passes the profile held at call time, which is still null if retrieval has not finished
        // and setUserProfile was not called.
        consumedCaloriesMealChartController.fetchServiceForCalories(mUserProfile);
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        mUserProfile = userProfile;
    }

    /**
     * Lets the factory supply the profile directly; a later onRetrieved overwrites it, and the
     * other way round.
     */
    @Override
    public void setUserProfile(UserProfile userProfile) {
        this.mUserProfile = userProfile;
    }

    /**
     * Overridable hook for the background icon; this class returns the consumed-calories drawable
     * for every check-in.
     */
    protected int getBackgroundIconId(ICheckIn checkIn) {
        return R.drawable.consumed_calories;
    }
}
