/*
 * Builds a database file with the older logs layout through the app's Database helper and inserts
 * one row. It then checks that GBLogs.getAllOldData maps each column onto the matching field.
 */
package com.cyvoria.glucosebuddyfree.data.gb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.cyvoria.glucosebuddyfree.data.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The legacy app's logs as GBLogs reads them. */
@RunWith(RobolectricTestRunner.class)
public class GBLogsRulesTest {

    /** getAllOldData reads each row of a logs table in the older layout (pk, note, time, created_at...). */
    @Test
    public void oldLogsReadIntoTheirFields() throws Exception {
        // The logs table is created by hand on the writable database, so its layout is exactly the
        // older one under test.
        Database old = new Database(RuntimeEnvironment.getApplication(), "old_logs.sqlite", null, 1);
        SQLiteDatabase db = old.getWritableDatabase();
        db.execSQL("create table logs (pk integer primary key, uuid text, event text, note text, name text, unit text,"
                + " time integer, dataType integer, value real, created_at integer, updated_at integer, deleted_at integer)");
        db.execSQL("insert into logs values (1, 'u-1', 'Before Lunch', 'after a walk', 'Insulin', 'units', 5000, 1, 4.5, 4000, 6000, 0)");

        ArrayList<GBLogs> logs = new GBLogs().getAllOldData(old);
        // The database is closed before any assertion, so the returned GBLogs objects must already
        // hold every value read from the row.
        old.close();

        assertEquals(1, logs.size());
        GBLogs log = logs.get(0);
        assertEquals(0, (int) log.log_id); // not yet in the current table, so submitChanges inserts it
        assertEquals("u-1", log.uuid);
        assertEquals("Before Lunch", log.event);
        assertEquals("after a walk", log.notes);
        assertEquals("Insulin", log.name);
        assertEquals("units", log.unit);
        assertEquals(1, (int) log.dataType);
        // 4.5 is exact in a float, so a zero tolerance is enough.
        assertEquals(4.5f, log.log_value, 0f);
        // Each time column holds milliseconds and has a distinct value (time 5000, created_at
        // 4000, updated_at 6000), so a swapped mapping would fail here.
        assertEquals(5000, log.reading_on.getTime());
        assertEquals(4000, log.created_on.getTime());
        assertEquals(6000, log.updated_on.getTime());
        // A deleted_at of 0 must come back as null, not as a date at zero milliseconds.
        assertNull(log.deleted_on);
    }
}
