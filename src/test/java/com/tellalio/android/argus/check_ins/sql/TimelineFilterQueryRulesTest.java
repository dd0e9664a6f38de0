/*
 * Checks the filtered query that the timeline's filter runs on the local check-in store. Each test
 * binds a cleared sync service and puts check-ins built by checkIn into its database. It then
 * calls query, which runs the service's asynchronous query and collects the rows as readable
 * names. NAMES links each check-in's remote id to that name, so results compare as sorted name
 * sets. endSync empties the store again whether the assertions pass or not.
 */
package com.tellalio.android.argus.check_ins.sql;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.timeline.TimelineJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * The filtered query the timeline's filter screen runs on the local store: types pair with their
 * subtypes by position, the date range bounds the timestamp, tags match whole tags only, and
 * deleted check-ins never show.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineFilterQueryRulesTest {

    /**
     * Static and never cleared, so it holds names from both tests; lookups only use remote ids of
     * check-ins created in this JVM.
     */
    private static final java.util.Map<String, String> NAMES = new java.util.HashMap<>();

    /**
     * Builds an unsaved check-in and records its name under its remote id; tags are set only when
     * some are given.
     */
    private static CheckIn checkIn(String name, String type, String subtype, long timestamp, String... tags) {
        CheckIn checkIn = new CheckIn(type, subtype);
        // getRemoteId is read right after construction, before any setter, so the id mapped is the
        // one the constructor gave.
        NAMES.put(checkIn.getRemoteId(), name);
        checkIn.setTimestamp(timestamp);
        if (tags.length > 0) {
            checkIn.setTags(Arrays.asList(tags));
        }
        return checkIn;
    }

    /**
     * Returns the names of the check-ins the query reports, sorted; an id not in NAMES would add
     * null.
     */
    private static TreeSet<String> query(CheckInsSyncService sync, List<String> types, List<String> subtypes,
                                         long start, long end, List<String> tags) throws InterruptedException {
        TreeSet<String> found = new TreeSet<>();
        // A one-element array because the callback lambda cannot assign a plain local; it marks
        // that the cursor has been read.
        boolean[] done = new boolean[1];
        // Types and subtypes are passed as new ArrayLists, and the callback is handed the main
        // looper to run on.
        sync.queryByTypesDateCheckInsAsynchronously(new ArrayList<>(types), new ArrayList<>(subtypes), start, end, tags, cursor -> {
            for (int i = 0; i < cursor.getCount(); i++) {
                found.add(NAMES.get(cursor.getObjectAtPosition(i).getRemoteId()));
            }
            done[0] = true;
        }, Looper.getMainLooper());
        // The wait's result is not asserted: on timeout, whatever was collected is returned and
        // the caller's assertEquals shows the difference.
        AppEntry.waitFor(() -> done[0], 5000);
        return found;
    }

    @Test
    public void filtersByTypeSubtypeDateTagsAndSkipsDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        CheckInsSyncService sync = TimelineJobTest.bindSync(app);
        try {
            // "gone" shares timestamp 3000 with "sugar", so only its deleted flag keeps it out of
            // the second query.
            CheckIn deleted = checkIn("gone", "glucose", null, 3000);
            deleted.setProperty("deleted", Boolean.TRUE);
            sync.requestDatabaseBlocking().put(new ArrayList<ICheckIn>(Arrays.asList(
                    checkIn("run", "activity", "run", 1000, "running"),
                    checkIn("walk", "activity", "walk", 2000, "run"),
                    checkIn("sugar", "glucose", null, 3000),
                    checkIn("old", "glucose", null, 500),
                    deleted)));
            List<String> none = new ArrayList<>();

            // Type activity paired with subtype run: "walk" is an activity too but has subtype
            // walk, so only "run" matches.
            assertEquals(new TreeSet<>(Arrays.asList("run")),
                    query(sync, Arrays.asList("activity"), Arrays.asList("run"), 0, Long.MAX_VALUE, none));
            // Null subtypes leave each type unrestricted. The range 900..3000 keeps run (1000),
            // walk (2000) and sugar (3000), so the end is inclusive. It drops old (500) and the
            // deleted check-in at 3000.
            assertEquals(new TreeSet<>(Arrays.asList("run", "walk", "sugar")),
                    query(sync, Arrays.asList("activity", "glucose"), Arrays.asList((String) null, null), 900, 3000, none));
            // Tag "run" matches "walk", tagged "run", but not "run", tagged "running": a tag that
            // merely contains the word does not count.
            assertEquals(new TreeSet<>(Arrays.asList("walk")),
                    query(sync, Arrays.asList("activity"), Arrays.asList((String) null), 0, Long.MAX_VALUE, Arrays.asList("run")));
        } finally {
            TimelineJobTest.endSync(sync);
        }
    }

    /** Food alone, or more types than subtypes (all types with one subtype picked), still lists what matches. */
    @Test
    public void foodAloneAndFewerSubtypesThanTypesStillList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        CheckInsSyncService sync = TimelineJobTest.bindSync(app);
        try {
            sync.requestDatabaseBlocking().put(new ArrayList<ICheckIn>(Arrays.asList(checkIn("run", "activity", "run", 1000),
                    checkIn("meal", "consumedcalories", null, 2000), checkIn("sugar", "glucose", null, 3000))));
            List<String> none = new ArrayList<>();
            // An empty subtype list with a single type still returns that type's check-in.
            assertEquals(new TreeSet<>(Arrays.asList("meal")),
                    query(sync, Arrays.asList("consumedcalories"), none, 0, Long.MAX_VALUE, none));
            // Three types, one subtype: activity pairs with run, while weight and glucose have no
            // subtype and match any. The result is run and sugar; no weight check-in exists.
            assertEquals(new TreeSet<>(Arrays.asList("run", "sugar")),
                    query(sync, Arrays.asList("activity", "weight", "glucose"), Arrays.asList("run"), 0, Long.MAX_VALUE, none));
        } finally {
            TimelineJobTest.endSync(sync);
        }
    }
}
