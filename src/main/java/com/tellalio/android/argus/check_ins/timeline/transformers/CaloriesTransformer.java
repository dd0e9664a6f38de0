/*
 * Builds the burned-calories tile for a check-in: an optional photo tile, then one tile showing
 * basal plus active calories. Active calories come from CaloriesCache when an entry exists,
 * otherwise from the check-in. When the cache entry is missing or older than its timeout, a
 * ConsumedCaloriesMealChartController is started to compute exercise calories and write them back
 * to the cache, which then notifies its observers. The user profile, fetched at construction
 * through UserProfileRetriever, and the statically set sync service both feed that calculation.
 */
package com.tellalio.android.argus.check_ins.timeline.transformers;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.calories.controllers.ConsumedCaloriesMealChartController;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.timeline.PhotoTimelineObjectCreator;
import com.tellalio.android.argus.check_ins.timeline.TimelineObjectsFactory;
import com.tellalio.android.argus.check_ins.timeline.objects.PhotoTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.TitleSubtitleBackgroundIconTimelineObject;
import com.tellalio.android.argus.utils.AppContextProvider;

import java.util.List;

public class CaloriesTransformer implements TimelineObjectsFactory.TransformingFactory, UserProfileRetriever.UserRetrieveListener {
    private final CharSequence mCaloriesSubtitle;
    /**
     * Static and shared by all instances; each calculation gets whatever service was last passed
     * to setService, possibly null.
     */
    private static CheckInsSyncService sCheckInsSyncService;
    private PhotoTimelineObjectCreator mPhotoTimelineObjectCreator;
    private UnitsType mUnitsType;

    /**
     * Starts the profile request; until onRetrieved runs, mUserProfile is null and any calculation
     * is given null.
     */
    public CaloriesTransformer() {
        UserProfileRetriever currentProfileRetriever = new UserProfileRetriever();
        currentProfileRetriever.setRetrieveListener(this);
        currentProfileRetriever.retrieveCurrentProfile();
        mCaloriesSubtitle = AppContextProvider.getContext().getResources().getText(R.string.timeline_hexagon_subtitle_burned);
        mPhotoTimelineObjectCreator = new PhotoTimelineObjectCreator();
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

    @Override
    public void createTimelineObjects(ICheckIn checkIn, List<TimelineObject> timelineObjects) {
        PhotoTimelineObject photoTimelineObject = mPhotoTimelineObjectCreator.createPhotoTimelineObjectIfPossible(checkIn);
        if (photoTimelineObject != null) {
            timelineObjects.add(photoTimelineObject);
        }

        // Basal calories are rounded to a whole number; active calories are not.
        final float basalCalories = checkIn.getBasalCalories() != null ? Math.round(checkIn.getBasalCalories().floatValue()) : 0;
        final float activeCalories;

        final CaloriesCache cache = CaloriesCache.getInstance();
        // A cached value replaces the check-in's own active calories, even when that value is
        // stale.
        if (cache.hasCached(checkIn.getId())) {
            activeCalories = cache.tryGet(checkIn.getId());
        } else {
            activeCalories = checkIn.getActiveCalories() == null ? 0 : checkIn.getActiveCalories();
        }

        // The tile is built from the current values right away; the recomputed value arrives later
        // through the cache.
        if (cache.isStale(checkIn.getId())) {
            calculateAndCacheAsynchronously(checkIn);
        }

        // A negative sum is clamped to 0; e.g. basal 1500.4 rounds to 1500, plus active 320.7
        // gives 1820.7, shown as 1820.
        final int totalCalories = (int) Math.max(basalCalories + activeCalories, 0);

        int iconId = getBackgroundIconId(checkIn);
        timelineObjects.add(new TitleSubtitleBackgroundIconTimelineObject("", "", checkIn, String.valueOf(totalCalories), mCaloriesSubtitle, iconId));
    }

    private void calculateAndCacheAsynchronously(final ICheckIn checkIn) {
        ConsumedCaloriesMealChartController consumedCaloriesMealChartController = new ConsumedCaloriesMealChartController(new ConsumedCaloriesMealChartController.CheckinServiceEventListener() {
            @Override
            public void onExerciseCaloriesUpdate(final int exerciseCaloriesValue, UserProfile profile) {
                // Stores the result under this check-in's id; the cache notifies observers when
                // the value is new or higher.
                CaloriesCache.getInstance().cache(checkIn, exerciseCaloriesValue);
            }

            @Override
            public void onActivitiesFromSelectedDayFetched(List<ConsumedCaloriesMealChartController.ActivityStub> activities) {
            }
        });
        consumedCaloriesMealChartController.setService(sCheckInsSyncService);
        consumedCaloriesMealChartController.setCheckin(checkIn);
        consumedCaloriesMealChartController.fetchServiceForCalories(mUserProfile);
    }

    /**
     * Set by onRetrieved once the asynchronous profile lookup finishes; null until then.
     */
    private UserProfile mUserProfile;

    @Override
    public void onRetrieved(UserProfile userProfile) {
        mUserProfile = userProfile;
    }

    /**
     * Overridable hook for the background icon; this class returns the calories drawable for every
     * check-in.
     */
    protected int getBackgroundIconId(ICheckIn checkIn) {
        return R.drawable.calories;
    }
}
