package com.tellalio.android.argus.jazzbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.TellalioEventBus;
import com.tellalio.android.argus.bloodGlucoseMeter.BGMDeviceManagerSetting;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Pairing a Bluetooth glucose meter: the pairing deep link opens JazzPairingActivity, which scans
 * for meters, reads the meter's settings through the SDK, keeps it as paired and opens the paired
 * meter screen, once; the screen's watch of the app-wide pairing event and its scan go with it, so the
 * meter's later readings reach the main screen as check-ins. The meter is {@link StandInMeter}.
 */
@RunWith(RobolectricTestRunner.class)
public class JazzMeterPairingJobTest {

    @After
    public void tearDown() {
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(false);
        JazzMeterSyncJobTest.endSync();
    }

    @Test
    public void pairingDeepLinkPairsTheMeterAndOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store.User user = AppEntry.signIn("meter@example.com");
        user.data.remove("checkins"); // none from an earlier run in this JVM
        AppEntry.prepareDevice(app);
        // View animations run as on a phone: a view that is not drawn does not animate (the pairing screen's
        // bounce restarts itself from its end, which Robolectric's own stepping repeats without end once hidden).
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        Class<?> constants = Class.forName("com.solvobex.ambtsdk.lib.InternalConstants");
        StandInMeter meter = new StandInMeter(adapter, "00:A0:50:00:00:02",
                ReflectionHelpers.getStaticField(constants, "SETTINGS_DATE_FORMAT_UUID"),
                ReflectionHelpers.getStaticField(constants, "SETTINGS_TIME_FORMAT_UUID"),
                ReflectionHelpers.getStaticField(constants, "SETTINGS_UNITS_UUID"), 0);
        meter.store(1, ZonedDateTime.parse("2026-12-16T07:00:00Z"), 98);
        meter.store(2, ZonedDateTime.parse("2026-12-16T12:00:00Z"), 187);
        meter.store(3, ZonedDateTime.parse("2026-12-16T19:00:00Z"), 76);

        AppEntry.openLink("com.cyvoria.glucosebuddyfree://devices/bluetooth-bgm-jazz2/pair");
        Intent pairing = AppEntry.nextStarted(5000);
        assertNotNull(pairing);
        assertEquals(JazzPairingActivity.class.getName(), pairing.getComponent().getClassName());
        ActivityController<JazzPairingActivity> screen = Robolectric.buildActivity(JazzPairingActivity.class, pairing).setup();
        meter.advertise(adapter);

        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(100)); // the SDK's request thread paces itself by the clock
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(JazzPairedMeterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new BGMDeviceManagerSetting(app).getPairedDevices().stream().anyMatch(d -> d.getId().equals("00:A0:50:00:00:02")));
        // The screen hears of the pairing twice (its view model, the app-wide event): its second start of the
        // paired screen is single-top, onto the one on top.
        for (Intent again : startsWithin(app, Duration.ofMillis(JazzPairingActivity.PAIRED_DELAY))) {
            assertEquals(JazzPairedMeterActivity.class.getName(), again.getComponent().getClassName());
            assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        }

        // Once the pairing screen is gone, the meter announced paired again (on a later connection) opens nothing.
        screen.pause().stop().destroy();
        TellalioEventBus.glucoseMeterPaired(app, "00:A0:50:00:00:02");
        assertTrue(startsWithin(app, Duration.ofMillis(2 * JazzPairingActivity.PAIRED_DELAY)).isEmpty());
        // Nor does it leave its scan running: the main screen syncs the bonded meter, and each later reading the
        // meter advertises reaches the main screen's scan alone and becomes a check-in.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        shadowOf(adapter).setBondedDevices(Set.of(meter.device));
        JazzMeterSyncJobTest.syncOnMainScreen(app, meter, 3);
        assertEquals(3, JazzMeterSyncJobTest.checkIns(app, user, 3).size());
        int sequence = 3;
        for (int reading : new int[]{143, 121}) {
            assertTrue(JazzMeterSyncJobTest.runMeter(() -> !meter.connected())); // the last sync is over
            ZonedDateTime time = ZonedDateTime.parse("2026-12-17T08:00:00Z").plusHours(sequence);
            meter.store(++sequence, time, reading);
            meter.advertise(adapter);
            JazzMeterSyncJobTest.awaitSequence(app, meter, sequence);
            assertTrue(JazzMeterSyncJobTest.checkIns(app, user, sequence).stream().anyMatch(c -> c.path("value").asInt() == reading
                    && c.path("timestamp").asLong() == time.toInstant().toEpochMilli()));
        }
    }

    /** The screens the app starts while the clock runs that long. */
    private static List<Intent> startsWithin(Application app, Duration time) throws InterruptedException {
        List<Intent> started = new ArrayList<>();
        for (Duration step = Duration.ofMillis(100), run = Duration.ZERO; run.compareTo(time) <= 0; run = run.plus(step)) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(step);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                started.add(next);
            }
        }
        return started;
    }
}
