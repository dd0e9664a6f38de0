package com.tellalio.android.argus.jazzbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.bloodGlucoseMeter.BGMDeviceManagerSetting;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/** Rules of the meter sync (see {@link JazzMeterSyncJobTest}): which of the meter's readings the main screen saves. */
@RunWith(RobolectricTestRunner.class)
public class JazzMeterSyncRulesTest {

    @After
    public void tearDown() {
        JazzMeterSyncJobTest.endSync();
    }

    /** A later sync asks the meter only for the readings after the last one it got (RACP from that sequence number on). */
    @Test
    public void laterSyncSavesOnlyTheNewerReadings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.signIn("meterrules@example.com");
        StandInMeter meter = JazzMeterSyncJobTest.pairedMeter(app, "00:A0:50:00:00:04");
        meter.store(1, ZonedDateTime.parse("2026-12-15T08:00:00Z"), 98);
        meter.store(2, ZonedDateTime.parse("2026-12-15T19:00:00Z"), 131);
        meter.store(3, ZonedDateTime.parse("2026-12-16T08:00:00Z"), 104);
        new BGMDeviceManagerSetting(app).setSequenceNo(2, "00:A0:50:00:00:04"); // as the last sync left it

        JazzMeterSyncJobTest.syncOnMainScreen(app, meter, 3);
        assertEquals(List.of(104.0), values(JazzMeterSyncJobTest.nextCheckInWork(app)));
        // One new reading opens its check-in's detail screen.
        Intent details;
        do {
            details = AppEntry.nextStarted(5000);
        } while (details != null && !CheckinDetailActivity.class.getName().equals(details.getComponent().getClassName()));
        assertNotNull(details);
    }

    /** Readings the meter reports above its range (SFLOAT +infinity) or as zero are not saved. */
    @Test
    public void outOfRangeAndZeroReadingsAreNotSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.signIn("meterrules@example.com");
        StandInMeter meter = JazzMeterSyncJobTest.pairedMeter(app, "00:A0:50:00:00:05");
        meter.store(1, ZonedDateTime.parse("2026-12-16T08:00:00Z"), 120);
        meter.storeHigh(2, ZonedDateTime.parse("2026-12-16T13:00:00Z"));
        meter.store(3, ZonedDateTime.parse("2026-12-16T18:00:00Z"), 0);

        JazzMeterSyncJobTest.syncOnMainScreen(app, meter, 2); // the zero reading is dropped with the meter's records
        assertEquals(List.of(120.0), values(JazzMeterSyncJobTest.nextCheckInWork(app)));
    }

    private static List<Double> values(Intent work) {
        List<Double> values = new ArrayList<>();
        for (Parcelable checkIn : work.getParcelableArrayExtra(CheckinSyncServiceAPI.INTENT_EXTRA_CHECK_INS_KEY)) {
            values.add(((CheckIn) checkIn).getValue());
        }
        return values;
    }
}
