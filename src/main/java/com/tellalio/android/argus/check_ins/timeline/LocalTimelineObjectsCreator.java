/*
 * Builds the locally generated tiles shown alongside the cursor-backed timeline: an optional
 * consumed-calories setup tile, a zero-amount water tile, an add-weight tile and a day tile.
 * createLocalTimelineObjects first scans the newest part of the cursor to set two flags. One flag
 * records whether water was logged the day before the newest (head) day but not on it. The other
 * records whether no weight check-in appears in that range. It then appends the matching tiles to
 * a new list and returns it. ZeroDrinkTimelineObject is the private tile type used for the water
 * entry.
 */
package com.tellalio.android.argus.check_ins.timeline;

import android.content.Context;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.DeepLinkTimelineObject;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.timeline.aggregators.DrinkAggregator;
import com.tellalio.android.argus.check_ins.timeline.decorators.UpperCaseDecorator;
import com.tellalio.android.argus.check_ins.timeline.objects.AggregatedTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.DayTimelineObject;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Creates static locally generated timeline objects.
 */
public class LocalTimelineObjectsCreator {

    //number of days to go through
    private static final int PROCESS_DAYS_NUM = 7;

    /**
     * True while the profile reports calories setup as incomplete.
     */
    public static boolean shouldShowCaloriesSetupTile(final UserProfile profile) {
        return !profile.isCaloriesSetupComplete();
    }

    /**
     * Drives the setup tile in createLocalTimelineObjects: it is offered while the profile has no
     * "consumedcalories" goal.
     */
    public static boolean shouldShowConsumedCaloriesSetupTile(final UserProfile profile) {
        return !profile.containsGoal("consumedcalories");
    }

    /**
     * userProfile must be non-null because it is dereferenced unconditionally. With a null or
     * closed cursor no scanning happens: no water tile is made, the weight tile is offered if a
     * weight activity definition exists, and the day tile is kept.
     */
    public List<TimelineObject> createLocalTimelineObjects(
        final UserProfile userProfile,
        final Context context,
        final TimelineCursor cursor) {
        // Candidate day tile; it is discarded when the cursor's newest item already falls on the
        // same day.
        DayTimelineObject dayTimelineObject = new DayTimelineObject();
        // Defaults to the day tile's day and is replaced by the head day when the cursor has
        // items. It dates the zero-water tile and gates the final day tile.
        long curTimestmapInDays = dayTimelineObject.getTimestampInDays();
        final List<TimelineObject> objects = new LinkedList<TimelineObject>();
        boolean addDrinkWater = false;
        // Starts true and is cleared by the first weight check-in found within the scanned range.
        boolean addLogWeight = true;
        if ((cursor != null) && (!cursor.isClosed())) {
            final int sections = cursor.getSectionsCount();
            if ((sections > 0) && (cursor.getItemsCount(0) > 0)) {
                // The first item of the first section is taken as the newest day; all the day
                // comparisons below are relative to it.
                final long head = cursor.getObjectAtItemPath(0, 0).getTimestampInDays();
                curTimestmapInDays = head;
                if (dayTimelineObject.getTimestampInDays() == head) {
                    dayTimelineObject = null;
                }

                // Zero water tile is added when water was logged the day before the newest day but not on it
                boolean hasHeadDayWater = false;
                long itemTimestampInDays = head;
                int section = 0;
                int item = 0;

                // The day bound is only checked before each new section. With head 100, scanning
                // stops before the next section once the last item read was on day 93 or earlier,
                // or after seven sections.
                while ((section < PROCESS_DAYS_NUM) && (section < sections)
                    && (itemTimestampInDays > (head - PROCESS_DAYS_NUM))) {
                    final int items = cursor.getItemsCount(section);
                    while (item < items) {
                        final TimelineObject timelineObject = cursor.getObjectAtItemPath(section, item++);
                        itemTimestampInDays = timelineObject.getTimestampInDays();
                        if (itemTimestampInDays == head) {
                            // Water on the head day sets this flag, which stops any later
                            // day-before water from requesting the zero tile.
                            if (!hasHeadDayWater && "drink".equals(timelineObject.getType())
                                && ("water".equals(timelineObject.getSubtype()))) {
                                hasHeadDayWater = true;
                            }
                        } else if (itemTimestampInDays == head - 1) {
                            if (!hasHeadDayWater && !addDrinkWater && "drink".equals(timelineObject.getType())
                                && ("water".equals(timelineObject.getSubtype()))) {
                                addDrinkWater = true;
                            }
                        }
                        if (addLogWeight && "weight".equals(timelineObject.getType())) {
                            addLogWeight = false;
                        }
                        // Once water is requested and a weight was found, neither flag can change
                        // again, so the rest of this section is skipped.
                        if (addDrinkWater && !addLogWeight) {
                            break;
                        }
                    }
                    // Resetting item is required so each new section is read from its first item.
                    item = 0;
                    section++;
                }
            }
        }

        if (shouldShowConsumedCaloriesSetupTile(userProfile)) {
            // Inserted at index 0 so it comes before every other local tile.
            objects.add(0, new DeepLinkTimelineObject(
                "social_setup",
                "consumedcalories",
                DeepLinkUtils.URI_CALORIES_SETUP,
                null,
                PicassoImageLoader.createUriForResourceId(R.drawable.hexagon_setup_calories),
                100));
        }

        if (addDrinkWater) {
            final String title = TimelineObjectsFactory.getTitle("drink", "water");
            final ActivityDefinition ad =
                ActivityDefinitionsProvider.getInstance().getActivityForType("drink", "water");
            // Falls back to the plain string "0" when there is no water definition or its unit
            // name has no plural resource.
            final Integer unitNamePluralId =
                (ad != null) ? DrinkAggregator.UNIT_NAMES_TO_PLURALS_IDS_MAP.get(ad.getUnitName()) : null;
            final CharSequence decorated =
                (unitNamePluralId != null) ? UpperCaseDecorator.INSTANCE.decorate(
                    context.getResources().getQuantityString(unitNamePluralId, 0, 0)) : String.valueOf(0);
            objects.add(new ZeroDrinkTimelineObject(
                curTimestmapInDays,
                "water",
                Collections.<ICheckIn>emptyList(),
                decorated,
                title));
        }

        if (addLogWeight) {
            // The add-weight tile is only built when a weight definition exists, because its deep
            // link is made from that definition.
            final ActivityDefinition ad = ActivityDefinitionsProvider.getInstance().getActivityForType("weight", null);
            if (ad != null) {
                objects.add(new DeepLinkTimelineObject(
                    "add_weight",
                    null,
                    DeepLinkUtils.newCheckInAddUri(ad),
                    context.getString(R.string.timeline_hexagon_title_add_weight),
                    null,
                    -1L));
            }
        }

        // The tile survives here only when its day differs from the head day, so this equality
        // holds only when the cursor supplied no head day.
        if ((dayTimelineObject != null) && (dayTimelineObject.getTimestampInDays() == curTimestmapInDays)) {
            objects.add(dayTimelineObject);
        }

        return objects;
    }

    /**
     * Drink tile with no check-ins, a fixed "drink" type and an explicit day, used to show a zero
     * water amount.
     */
    private static class ZeroDrinkTimelineObject extends AggregatedTimelineObject {

        private String mSubtype;
        private long mTimestampInDays;

        private ZeroDrinkTimelineObject(
            long timestampInDays, String subtype, List<ICheckIn> checkIns, CharSequence value, CharSequence title) {
            super(checkIns, value, title);
            mSubtype = subtype;
            mTimestampInDays = timestampInDays;
            // Must run after the fields are set, because getSubtype reads mSubtype when building
            // the id.
            id = newId(getType(), getSubtype(), mTimestampInDays);
        }

        @Override
        public String getSubtype() {
            return mSubtype;
        }

        @Override
        public long getTimestampInDays() {
            return mTimestampInDays;
        }

        @Override
        public long getTimestamp() {
            // A fixed value. TimestampDescendingComparator orders tiles from the same day by this
            // value, descending, so the tile sorts after same-day tiles with larger timestamps.
            return 2;
        }

        @Override
        public String getType() {
            return "drink";
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    }


}
