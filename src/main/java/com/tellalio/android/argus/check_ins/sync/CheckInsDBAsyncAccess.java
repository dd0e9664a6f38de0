/*
 * Declares asynchronous read operations on stored check-ins. Every query method returns void and
 * passes its result to a CheckInsSyncService.OnQueryResultsListener typed by that result, while
 * loadOlder and loadNewest report through OnLoadResultsListener. Most operations come as overload
 * families that add optional filters (type, subtype, time bounds, statistic types) or a trailing
 * Looper or leading Session argument.
 */
package com.tellalio.android.argus.check_ins.sync;

import android.os.Looper;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.check_ins.ActivityPriority;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.timeline.TimelineCursor;
import com.tellalio.android.argus.db.Statistic;
import com.tellalio.android.argus.reports.App;
import com.tellalio.android.argus.settings.MonthAndYear;

import java.util.List;
import java.util.Map;
import java.util.SortedSet;

public interface CheckInsDBAsyncAccess {
    void queryLiveCheckInsAsynchronously(CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> callback);

    void queryLiveCheckInsFromThisDeviceAsynchronously(CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> callback);

    void queryCheckInsByTypeAsynchronously(String type, CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> callback);

    /**
     * Unlike the queryCheckInsByTypeAsynchronously overloads, this takes a type and boxed time
     * bounds with no subtype. The boxed Long parameters let callers pass null.
     */
    void queryCheckInsByJustTypeAsynchronously(String type, Long startTime, Long endTime, CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> callback);

    /**
     * The two queryByTypesCheckInsAsynchronously overloads differ only in the trailing Looper.
     * queryCheckInsByTypesAsynchronously, further down, takes the same list-and-listener pair
     * under another name.
     */
    void queryByTypesCheckInsAsynchronously(List<String> types, CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> onQueryResultsListener);

    void queryByTypesCheckInsAsynchronously(List<String> types, CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> onQueryResultsListener, Looper looper);

    void queryByTypesDateCheckInsAsynchronously(List<String> types, Long start, Long end, List<String> statTypes,
                                                CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> onQueryResultsListener, Looper looper);

    /**
     * Adds a subtype list ahead of the time bounds. Here statTypes is a list of strings, unlike
     * the Statistic array taken by the statistics queries.
     */
    void queryByTypesDateCheckInsAsynchronously(List<String> types, List<String> subTypes, Long start, Long end, List<String> statTypes,
                                                CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> onQueryResultsListener, Looper looper);

    /**
     * queryCheckInsByTypeAsynchronously has eight overloads. A call with untyped null as the
     * second and third arguments, plus a callback and a Looper, matches both this one and the
     * String, String, Long form, so it fails to compile unless the nulls are cast.
     */
    void queryCheckInsByTypeAsynchronously(String type, Long startTime, Long endTime,
                                           CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> callback, Looper looper);

    void queryCheckInsBySubTypeAsynchronously(String subType, CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> callback);

    void queryCheckInsByTypeAsynchronously(String type, String subType, CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> callback);

    void queryCheckInsByTypeAsynchronously(String type, String subType, CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> callback, Looper looper);

    void queryCheckInsByTypeAsynchronously(String type, String subType, Long startTime,
                                           CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> callback);

    void queryCheckInsByTypeAsynchronously(String type, String subType, Long startTime,
                                           CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> callback, Looper looper);

    void queryCheckInsByTypeAsynchronously(String type, String subType, Long startTime, Long endTime,
                                           CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> callback);

    void queryCheckInsByTypeAsynchronously(String type, String subType, Long startTime, Long endTime,
                                           CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> callback, Looper looper);

    /**
     * propertyValue is declared as Object, so strings and boxed numbers both fit the same
     * parameter.
     */
    void queryCheckInsByPropertyAsynchronously(String propertyName, Object propertyValue,
                                               CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> callback);

    void queryCheckInsByPropertyAsynchronously(String propertyName, Object propertyValue,
                                               CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> callback, Looper looper);

    void queryCheckInsByTypesAsynchronously(List<String> types, CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> onQueryResultsListener);

    /**
     * Takes a list of maps instead of plain type strings, with boxed time bounds. The signature
     * does not fix which map keys are read.
     */
    void queryCheckInsByTypesAsynchronously(List<Map<String,String>> typesAndSubTypes, Long start, Long end,
                                            CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> onQueryResultsListener);

    /**
     * Results come as a SortedSet, so their order is decided by how ActivityPriority elements
     * compare.
     */
    void queryForLatestActivityPrioritiesAsynchronously(CheckInsSyncService.OnQueryResultsListener<SortedSet<ActivityPriority>> onQueryResultsListener);

    void queryForLatestActivityPrioritiesAsynchronously(CheckInsSyncService.OnQueryResultsListener<SortedSet<ActivityPriority>> onQueryResultsListener, Looper looper);

    /**
     * loadOlder returns a boolean, while loadNewest returns void. The four loadOlder overloads
     * add, in turn, a base UUID, then a Looper, then a leading Session.
     */
    boolean loadOlder(OnLoadResultsListener callback);

    boolean loadOlder(OnLoadResultsListener callback, String baseUUID);

    boolean loadOlder(OnLoadResultsListener callback, Looper looper, String baseUUID);

    boolean loadOlder(Session session, OnLoadResultsListener callback,
                      Looper looper, String baseUUID);

    /**
     * loadNewest mirrors loadOlder without a base UUID; only its three-argument form takes a
     * Session first.
     */
    void loadNewest(OnLoadResultsListener callback);

    void loadNewest(OnLoadResultsListener callback, Looper looper);

    void loadNewest(Session session, OnLoadResultsListener callback, Looper looper);

    /**
     * Scoped by an App argument, and delivers a List of MonthAndYear.
     */
    void queryMonthAndYearCheckinsAsync(App app, CheckInsSyncService.OnQueryResultsListener<List<MonthAndYear>> onQueryResultsListener);

    /**
     * The statistics queries take a Statistic array and deliver a Number array. The third overload
     * adds a subtype list but no Looper.
     */
    void queryCheckInsStatisticsAsynchronously(Statistic[] statTypes, String type, String subType,
                                               Long start, Long end,
                                               CheckInsSyncService.OnQueryResultsListener<Number[]> callback);

    void queryCheckInsStatisticsAsynchronously(Statistic[] statTypes, String type, String subType,
                                               Long start, Long end,
                                               CheckInsSyncService.OnQueryResultsListener<Number[]> callback,
                                               Looper looper);

    void queryCheckInsStatisticsAsynchronously(Statistic[] statTypes, String type, String subType,
                                               Long start, Long end, List<String> subTypes,
                                               CheckInsSyncService.OnQueryResultsListener<Number[]> callback);

    /**
     * The only queries here that deliver a TimelineCursor; the Looper parameter is named
     * callbackLooper.
     */
    void queryTimelineAsynchronously(CheckInsSyncService.OnQueryResultsListener<TimelineCursor> callback);

    void queryTimelineAsynchronously(CheckInsSyncService.OnQueryResultsListener<TimelineCursor> callback, Looper callbackLooper);
}
