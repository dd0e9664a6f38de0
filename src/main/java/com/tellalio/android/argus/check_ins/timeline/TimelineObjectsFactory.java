/*
 * Converts check-ins into timeline tiles, usually through the shared instance from
 * getDefaultFactory. createTimelineObjects routes each check-in one of three ways. Types with an
 * AggregatingFactory ("drink" here) are grouped by type and subtype and handed over after the
 * whole input is read. Types with a TransformingFactory go to that factory. Anything else gets a
 * default title/value tile. The output list is then sorted newest day first, and a
 * DayTimelineObject built from the input is appended. Units and profile changes are pushed into
 * the sub-factories, and the aggregation map is instance state reused by every call.
 */
package com.tellalio.android.argus.check_ins.timeline;

import android.util.Pair;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.timeline.aggregators.DrinkAggregator;
import com.tellalio.android.argus.check_ins.timeline.objects.DayTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.TitleSubtitleTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.transformers.ActivityTransformer;
import com.tellalio.android.argus.check_ins.timeline.transformers.BloodPressureTransformer;
import com.tellalio.android.argus.check_ins.timeline.transformers.CaloriesTransformer;
import com.tellalio.android.argus.check_ins.timeline.transformers.ConsumedCaloriesTransformer;
import com.tellalio.android.argus.check_ins.timeline.transformers.FoodTransformer;
import com.tellalio.android.argus.check_ins.timeline.transformers.HeartRateTransformer;
import com.tellalio.android.argus.check_ins.timeline.transformers.PercentageValueTransformer;
import com.tellalio.android.argus.check_ins.timeline.transformers.SleepReportTransformer;
import com.tellalio.android.argus.check_ins.timeline.transformers.StatusTransformer;
import com.tellalio.android.argus.check_ins.timeline.transformers.StepsTransformer;
import com.tellalio.android.argus.check_ins.timeline.transformers.TemperatureTransformer;
import com.tellalio.android.argus.check_ins.timeline.transformers.WeatherTransformer;
import com.tellalio.android.argus.check_ins.timeline.transformers.WeightTransformer;
import com.tellalio.android.argus.check_ins.timeline.transformers.WorkoutLogTransformer;
import com.tellalio.android.argus.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TimelineObjectsFactory {

    private static final String LOG_TAG = "TimelineObjectsFactory";
    /**
     * Exposed through getTilesPerCheckInLimit; nothing in this class enforces it.
     */
    public static final int TILES_PER_CHECK_IN_LIMIT = 3;

    /**
     * volatile so the double-checked locking in getDefaultFactory publishes a fully constructed
     * instance.
     */
    private static volatile TimelineObjectsFactory sTimelineObjectsFactory;

    /**
     * setUnitsType compares against this value, and only pushes a units change to the
     * sub-factories when it differs.
     */
    private volatile UnitsType mUnitsType = UnitsType.DEFAULT;

    /**
     * Key is {@link Pair} of {@link ICheckIn} type and subtype, value is list of
     * {@link ICheckIn}s.
     */
    private final Map<Pair<String, String>, LinkedList<ICheckIn>> mAggregationHashMap =
        new HashMap<Pair<String, String>, LinkedList<ICheckIn>>();
    /**
     * Orders by day descending, places "date" tiles after the other tiles of the same day, then
     * orders by timestamp descending and finally by id.
     */
    private final Comparator<TimelineObject> mTimestampComparator =
        new TimestampDescendingComparator();
    /**
     * Keyed by check-in type only. "stresslevel" and "fitnesstest" each get their own
     * PercentageValueTransformer instance.
     */
    private final Map<String, TransformingFactory> mTransformingFactoriesMap =
        new HashMap<String, TransformingFactory>();
    /**
     * A type registered here is withheld from per-check-in transformation and grouped for
     * aggregation instead.
     */
    private final Map<String, AggregatingFactory> mAggregatingFactoriesMap =
        new HashMap<String, AggregatingFactory>();

    /**
     * Protected, so callers normally use getDefaultFactory while subclasses can still build their
     * own instance.
     */
    protected TimelineObjectsFactory() {
        mTransformingFactoriesMap.put("activity", new ActivityTransformer());
        mTransformingFactoriesMap.put("steps", new StepsTransformer());
        mTransformingFactoriesMap.put("calories", new CaloriesTransformer());
        mTransformingFactoriesMap.put("consumedcalories", new ConsumedCaloriesTransformer());
        mTransformingFactoriesMap.put("food", new FoodTransformer());
        mTransformingFactoriesMap.put("status", new StatusTransformer());
        mTransformingFactoriesMap.put("weather", new WeatherTransformer());
        mTransformingFactoriesMap.put("weight", new WeightTransformer());
        mTransformingFactoriesMap.put("heartrate", new HeartRateTransformer());
        mTransformingFactoriesMap.put("sleepreport", new SleepReportTransformer());
        mTransformingFactoriesMap.put("temperature", new TemperatureTransformer());

        mTransformingFactoriesMap.put("stresslevel", new PercentageValueTransformer());
        mTransformingFactoriesMap.put("fitnesstest", new PercentageValueTransformer());
        mTransformingFactoriesMap.put("bloodpressure", new BloodPressureTransformer());
        mTransformingFactoriesMap.put("workout_log", new WorkoutLogTransformer());

        //drink water
        mAggregatingFactoriesMap.put("drink", new DrinkAggregator());
    }

    /**
     * Returns null for a null check-in; otherwise it uses the type/subtype lookup below.
     */
    public static String getTitle(final ICheckIn checkIn) {
        return (checkIn != null) ? getTitle(checkIn.getType(), checkIn.getSubtype()) : null;
    }

    /**
     * Tries the definition's short title, then its full title, then the non-empty subtype
     * upper-cased, then the type upper-cased, and finally null. For example, with no definition,
     * type "drink" and subtype "" the result is "DRINK".
     */
    public static String getTitle(final String type, final String subtype) {
        final ActivityDefinition ad =
            ActivityDefinitionsProvider.getInstance().getActivityForType(type, subtype);
        if (ad != null) {
            final String shortTitle = ad.getShortTitle();

            if (shortTitle != null) {
                return shortTitle;
            }

            final String title = ad.getTitle();

            if (title != null) {
                return title;
            }
        }

        if ((subtype != null) && (subtype.length() > 0)) {
            return subtype.toUpperCase(Locale.US);
        }

        if (type != null) {
            return type.toUpperCase(Locale.US);
        }

        return null;
    }

    /**
     * The second null check inside the lock keeps two racing threads from each creating an
     * instance.
     */
    public static TimelineObjectsFactory getDefaultFactory() {
        if (sTimelineObjectsFactory == null) {
            synchronized (TimelineObjectsFactory.class) {
                if (sTimelineObjectsFactory == null) {
                    sTimelineObjectsFactory = new TimelineObjectsFactory();
                }
            }
        }

        return sTimelineObjectsFactory;
    }

    /**
     * Each value must be non-null, since setUnitsType is called on every entry.
     */
    private static <E extends SubFactory> void setupSubFactoriesMapUnitsType(
        final Map<String, E> subFactoriesMap, final UnitsType unitsType) {
        for (final Map.Entry<String, E> subFactoryEntry : subFactoriesMap.entrySet()) {
            final E subFactory = subFactoryEntry.getValue();
            subFactory.setUnitsType(unitsType);
        }
    }

    private static <E extends SubFactory> void setupSubFactoriesMapUserProfile(
        final Map<String, E> subFactoriesMap, final UserProfile userProfile) {
        for (final Map.Entry<String, E> subFactoryEntry : subFactoriesMap.entrySet()) {
            // Each value is cast to ProfileFactory; a factory that does not implement it throws
            // ClassCastException.
            final ProfileFactory subFactory = (ProfileFactory) subFactoryEntry.getValue();
            if (subFactory != null) {
                subFactory.setUserProfile(userProfile);
            }
        }
    }

    private boolean shouldPreserveForAggregation(final String type) {
        return mAggregatingFactoriesMap.containsKey(type);
    }

    /**
     * Appends to whatever timelineObjects already holds, and the sort also reorders those existing
     * entries. A null or empty checkIns list, or a null output list, leaves the output untouched,
     * with no day tile added.
     */
    public void createTimelineObjects(
        final List<ICheckIn> checkIns, final List<TimelineObject> timelineObjects) {
        if ((checkIns != null) && !checkIns.isEmpty() && (timelineObjects != null)) {
            //clear aggregation map
            mAggregationHashMap.clear();

            for (final ICheckIn checkIn : checkIns) {
                final String type = checkIn.getType();
                final String subtype = checkIn.getSubtype();
                Pair<String, String> pair;

                if (shouldPreserveForAggregation(type)) {
                    //add to aggregation map
                    pair = new Pair<String, String>(type, subtype);
                    LinkedList<ICheckIn> list = mAggregationHashMap.get(pair);

                    if (list == null) {
                        list = new LinkedList<ICheckIn>();
                        mAggregationHashMap.put(pair, list);
                    }

                    list.add(checkIn);
                } else {
                    createTimelineObjects(checkIn, timelineObjects);
                }
            }

            // Aggregators run after all single-check-in tiles are made, each on a copy of its
            // group. The HashMap's iteration order is not fixed, but the sort that follows orders
            // the output.
            for (final Map.Entry<Pair<String, String>, LinkedList<ICheckIn>> e : mAggregationHashMap
                .entrySet()) {
                final LinkedList<ICheckIn> list = e.getValue();

                if (!list.isEmpty()) {
                    final Pair<String, String> pair = e.getKey();
                    createAggregatedTimelineObjects(
                        pair.first, pair.second, new ArrayList<ICheckIn>(list), timelineObjects);
                    list.clear();
                }
            }

            // Sorting happens before the day tile is added, so the DayTimelineObject always ends
            // up last whatever its day.
            Collections.sort(timelineObjects, mTimestampComparator);
            timelineObjects.add(
                new DayTimelineObject(checkIns));//should be last at the end of the list
        }
    }

    private void createAggregatedTimelineObjects(
        final String type,
        final String subtype,
        final List<ICheckIn> checkIns,
        final List<TimelineObject> timelineObjects) {
        // get(type) is non-null here because only types present in mAggregatingFactoriesMap are
        // ever grouped.
        mAggregatingFactoriesMap.get(type).createTimelineObjects(subtype, checkIns, timelineObjects);
    }

    private void createTimelineObjects(
        final ICheckIn checkIn, final List<TimelineObject> timelineObjects) {
        // The lookup uses the type alone; the subtype only matters to the transformer itself.
        final TransformingFactory tf = mTransformingFactoriesMap.get(checkIn.getType());

        if (tf != null) {
            tf.createTimelineObjects(checkIn, timelineObjects);
        } else {
            TitleSubtitleTimelineObject to = null;

            // Default tile: the title comes from the definition's short title or title, or else
            // the type upper-cased in the default locale, unlike getTitle, which uses Locale.US
            // and prefers the subtype.
            try {
                final ActivityDefinition ad =
                    ActivityDefinitionsProvider.getInstance().getActivityForType(
                        checkIn.getType(), checkIn.getSubtype());
                String title;

                if (ad != null) {
                    title = ad.getShortTitle();

                    if (title == null) {
                        title = ad.getTitle();

                        if (title == null) {
                            title = checkIn.getType().toUpperCase(Locale.getDefault());
                        }
                    }
                } else {
                    title = checkIn.getType().toUpperCase(Locale.getDefault());
                }

                String value;
                final double checkInValue = checkIn.getValue();
                final long checkInLongValue = (long)checkInValue;

                // Whole values print without decimals, so 3.0 becomes "3", while others get one
                // decimal, so 7.36 becomes "7.4" with the locale's separator.
                if ((double)checkInLongValue == checkInValue) {
                    value = String.valueOf(checkInLongValue);
                } else {
                    value = String.format(Locale.getDefault(), "%.1f", checkInValue);
                }

                timelineObjects.add(new TitleSubtitleTimelineObject("", "", checkIn, value, title));
            } catch (Throwable t) {
                // Any failure, such as a null type in the upper-casing, falls back to a tile
                // titled with the type and valued with the subtype.
                Log.e(LOG_TAG, "Could not create default check in timeline object!", t);
                to = new TitleSubtitleTimelineObject(
                    "", "", checkIn, checkIn.getSubtype(), checkIn.getType());
            }

            // to is only set on the failure path; the success path has already added its tile.
            if (to != null) {
                timelineObjects.add(to);
            }
        }
    }

    public void setUnitsType(UnitsType unitsType) {
        // A null argument maps to UnitsType.DEFAULT, so mUnitsType is never null.
        if (unitsType == null) {
            unitsType = UnitsType.DEFAULT;
        }

        // Both sub-factory maps are updated only on a real change, so repeating the same units
        // type does no work.
        if (unitsType != mUnitsType) {
            mUnitsType = unitsType;
            setupSubFactoriesMapUnitsType(mTransformingFactoriesMap, mUnitsType);
            setupSubFactoriesMapUnitsType(mAggregatingFactoriesMap, mUnitsType);
        }
    }

    public void setUserProfile(final UserProfile userProfile) {
        // Update Consumed Calories factory with new profile info
        TransformingFactory transformingFactory = mTransformingFactoriesMap.get("consumedcalories");
        if (transformingFactory != null) {
            ((ProfileFactory)transformingFactory).setUserProfile(userProfile);
        }
    }

    public UnitsType getUnitsType() {
        return mUnitsType;
    }

    public int getTilesPerCheckInLimit() {
        return TILES_PER_CHECK_IN_LIMIT;
    }

    public static final class TimestampDescendingComparator implements Comparator<TimelineObject> {
        @Override
        public int compare(final TimelineObject first, final TimelineObject second) {
            //newest day first, "today" on top of the list
            int result = (int)(second.getTimestampInDays() - first.getTimestampInDays());

            if (result == 0) {
                final boolean isDate1 = "date".equals(first.getType());
                final boolean isDate2 = "date".equals(second.getType());

                // Between two date tiles of one day, the one with a non-null subtype comes first;
                // if both subtypes are null or both are set, timestamps decide.
                if (isDate1 && isDate2) {
                    final String secondSubtype = second.getSubtype();
                    final boolean isSecondSubtypeNull = secondSubtype == null;
                    final boolean isFirstSubtypeNull = first.getSubtype() == null;

                    if (isSecondSubtypeNull && !isFirstSubtypeNull) {
                        return -1;
                    } else if (isFirstSubtypeNull && !isSecondSubtypeNull) {
                        return 1;
                    }
                } else {
                    if (isDate1) {
                        return 1;
                    }
                    if (isDate2) {
                        return -1;
                    }
                }
                // Same-day ties fall back to timestamp descending. For example, timestamps 2
                // (first) and 5 (second) give 3, placing first after second.
                result = (int)(second.getTimestamp() - first.getTimestamp());

                if (result == 0) {
                    // The id comparison gives equal-timestamp tiles a stable ascending order.
                    result = first.getId().compareTo(second.getId());
                }
            }

            return result;
        }
    }

    /**
     * Receives, per call to createTimelineObjects, every check-in that shares one type and
     * subtype.
     */
    public interface AggregatingFactory extends SubFactory {
        /**
         * Creates {@link TimelineObject}s from check ins of one subtype.
         */
        public void createTimelineObjects(
            String subtype, List<ICheckIn> checkIns, List<TimelineObject> timelineObjects);
    }

    /**
     * Needed by any factory that receives a profile, because setUserProfile and
     * setupSubFactoriesMapUserProfile cast to it.
     */
    public interface ProfileFactory {
        void setUserProfile(UserProfile userProfile);
    }

    /**
     * The units contract shared by both sub-factory kinds, letting setupSubFactoriesMapUnitsType
     * handle either map.
     */
    private interface SubFactory {
        UnitsType getUnitsType();

        void setUnitsType(UnitsType unitsType);
    }

    /**
     * Looked up by check-in type. Implementations append to the shared output list, which
     * createTimelineObjects sorts afterwards.
     */
    public interface TransformingFactory extends SubFactory {
        /**
         * Creates {@link TimelineObject}s from a single check in.
         */
        public void createTimelineObjects(ICheckIn checkIn, List<TimelineObject> timelineObjects);
    }
}
