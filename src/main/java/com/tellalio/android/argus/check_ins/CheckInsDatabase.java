package com.tellalio.android.argus.check_ins;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.sql.PropertiesMap;
import com.tellalio.android.argus.check_ins.timeline.TimelineCursor;
import com.tellalio.android.argus.db.ObjectDatabase;
import com.tellalio.android.argus.db.Statistic;
import com.tellalio.android.argus.reports.App;
import com.tellalio.android.argus.settings.MonthAndYear;

import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/**
 * Check-in store in which every query returns a cursor or computed values over ICheckIn records.
 * Date bounds and limits are boxed Long or Integer values, so callers can pass null.
 */
public interface CheckInsDatabase extends ObjectDatabase<ICheckIn> {

    /**
     * Get all the check-ins.
     * @return Cursor over all check-ins.
     */
    CheckInsCursor queryAll(List<String> order);

    /**
     * Get all the check-ins.
     * @return Cursor over all check-ins.
     */
    CheckInsCursor queryAll(List<String> order, Integer limit, long offset);

    /**
     * Get all the check-ins.
     * @return Cursor over all check-ins.
     */
    CheckInsCursor queryAll(List<String> order, Integer limit);

    /**
     * Get the check-ins matching a the provided property key/value pair.
     * @param key The key.
     * @param value The value.
     * @return Cursor over all check-ins matching the provided property key/value pair.
     */
    CheckInsCursor queryByProperty(String key, Object value);

    /**
     * Get the check-ins matching a the provided property key/value pair.
     * @param key The key.
     * @param value The value.
     * @param asString Whether the value should be treated as a string.
     * @return Cursor over all check-ins matching the provided property key/value pair.
     */
    CheckInsCursor queryByProperty(String key, Object value, boolean asString);

    /**
     * Get the check-ins matching a the provided type & subtype
     * @param type Type of the check-in
     * @param subtype Subtype of the check-in
     * @param order Start date for ordering
     * @return Cursor over all check-ins matching the provided type & subtype
     */
    CheckInsCursor queryByType(String type, String subtype, Long order);

    /**
     * Get the check-ins matching a the provided type & subtype
     * @param type Type of the check-in
     * @param subtype Subtype of the check-in
     * @param startDate Start date for range
     * @param endDate End date for range
     * @return Cursor over all check-ins matching the provided type & subtype
     */
    CheckInsCursor queryByType(String type, String subtype, Long startDate, Long endDate);

    /**
     * Get the check-ins matching the types provided
     * @param typeSubtypePairs List of type/subtype pairs; a check-in matches if it matches any of them
     * @param startDate Start date for range
     * @param endDate End date for range
     * @return Cursor over all check-ins matching the provided properties
     */
    CheckInsCursor queryByTypes(List<Map<String, String>> typeSubtypePairs, Long startDate, Long endDate);

    /**
     * Get the check-ins matching the types and the provided data conditions
     * @param types types of checkins
     * @param startDate Start date for range
     * @param endDate End date for range
     * @param jsonConditions conditions on the check-in data
     * @return Cursor over all check-ins matching the provided properties
     */
    CheckInsCursor queryByTypesData(List<String> types,
                                    Long startDate, Long endDate,
                                    List<String> jsonConditions);

    /**
     * Works like queryByTypesData but also takes a list of subtypes to filter on.
     */
    CheckInsCursor queryByTypesSubtypesData(List<String> types, List<String> subtypes,
                                            Long startDate, Long endDate,
                                            List<String> jsonConditions);

    /**
     * @return Sorted set with the latest priorities of checkins grouped by type and subtype
     */
    SortedSet<ActivityPriority> queryForLatestActivityPriorities();

    /**
     * Get the check-ins matching a the provided property key/value pair within a date range.
     * @param key The key.
     * @param value The value.
     * @param asString Whether the value should be treated as a string.
     * @param startDate Start date for range
     * @param endDate End date for range
     * @return Cursor over all check-ins matching the provided property key/value pair.
     */
    CheckInsCursor queryByProperty(String key, Object value, boolean asString, Long startDate, Long endDate);

    /**
     * Get all check-ins which a non-deleted, and returns their most recent revision.
     */
    CheckInsCursor queryLiveCheckIns();

    /**
     * Get all check-ins which a non-deleted, and returns their most recent revision,
     * also providing a filter to make sure just those matching a certain property are matched.
     */
    CheckInsCursor queryLiveCheckIns(String key, Object value);

    /**
     * Get all check-ins which a non-deleted, and returns their most recent revision,
     * restricted to check-ins from this device.
     */
    CheckInsCursor queryLiveCheckInsFromThisDevice();

    /**
     * Get all check-ins which a non-deleted, and returns their most recent revision,
     * restricted to check-ins from this device,
     * also providing a filter to make sure just those matching a certain property are matched.
     */
    CheckInsCursor queryLiveCheckInsFromThisDevice(String key, Object value);

    /**
     * Computes the requested statistics for one type and subtype within the date range and returns
     * them as a Number array.
     */
    Number[] queryStatistics(
            Statistic[] statistics,
            String type,
            String subtype,
            Long startDate,
            Long endDate);

    /**
     * Same as above, plus conditions on the check-in data as used by queryByTypesData.
     */
    Number[] queryStatistics(
            Statistic[] statistics,
            String type,
            String subtype,
            Long startDate,
            Long endDate,
            List<String> jsonConditions);

    /**
     * Same as the first overload, plus string property filters given as a PropertiesMap.
     */
    Number[] queryStatistics(
            Statistic[] statistics,
            String type,
            String subtype,
            Long startDate,
            Long endDate,
            PropertiesMap stringProps);

    /**
     * Accepts both the data conditions and the property filters together.
     */
    Number[] queryStatistics(
            Statistic[] statistics,
            String type,
            String subtype,
            Long startDate,
            Long endDate,
            List<String> jsonConditions,
            PropertiesMap stringProps);

    /**
     * Lists the months that hold check-ins for the given app.
     */
    List<MonthAndYear> getMonthsWithCheckins(App app);

    /**
     * Returns a cursor over the timeline.
     */
    TimelineCursor queryTimeline();

}
