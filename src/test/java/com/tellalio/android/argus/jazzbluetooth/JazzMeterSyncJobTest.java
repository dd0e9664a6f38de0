package com.tellalio.android.argus.jazzbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.solvobex.ambtsdk.lib.SolvoBexClient;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.TellalioEventBus;
import com.tellalio.android.argus.bloodGlucoseMeter.BGMDeviceManagerSetting;
import com.tellalio.android.argus.bloodGlucoseMeter.BGMPeripheral;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * A paired glucose meter's stored readings become glucose check-ins: once the meter is paired the
 * main screen connects to it through the SDK, reads its settings, asks it to report its stored
 * records (RACP), and saves the readings it notifies as check-ins, which reach the backend. The
 * meter is {@link StandInMeter}.
 */
@RunWith(RobolectricTestRunner.class)
public class JazzMeterSyncJobTest {

    @After
    public void tearDown() {
        endSync();
    }

    /** Ends the meter's client (its request thread), the main screen's meter scan, the screens and their sync service. */
    static void endSync() {
        SolvoBexClient.shutdownAllClients();
        ReflectionHelpers.<Map<?, ?>>getStaticField(SolvoBexClient.class, "mScanCallbacks").clear(); // the app never stops that scan
        AppEntry.closeScreens();
    }

    @Test
    public void pairedMeterReadingsBecomeGlucoseCheckIns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store.User user = AppEntry.signIn("metersync@example.com");
        user.data.remove("checkins"); // none from an earlier run in this JVM
        StandInMeter meter = pairedMeter(app, "00:A0:50:00:00:03");
        ZonedDateTime morning = ZonedDateTime.parse("2026-12-16T07:30:00Z");
        ZonedDateTime noon = ZonedDateTime.parse("2026-12-16T12:05:00Z");
        meter.store(1, morning, 112);
        meter.store(2, noon, 145);

        syncOnMainScreen(app, meter, 2);
        List<JsonNode> checkIns = checkIns(app, user, 2);
        checkIns.sort((a, b) -> Long.compare(a.path("timestamp").asLong(), b.path("timestamp").asLong()));
        assertEquals(112, checkIns.get(0).path("value").asDouble(), 1e-9);
        assertEquals(morning.toInstant().toEpochMilli(), checkIns.get(0).path("timestamp").asLong());
        assertEquals(145, checkIns.get(1).path("value").asDouble(), 1e-9);
        assertEquals(noon.toInstant().toEpochMilli(), checkIns.get(1).path("timestamp").asLong());
    }

    /** A meter showing mg/dL, paired as pairing leaves it: bonded with the phone and in the app's list of paired meters. */
    static StandInMeter pairedMeter(Application app, String address) {
        ReflectionHelpers.setStaticField(CheckinSyncServiceAPI.class, "sPendingSyncObjectsFile", null);
        ReflectionHelpers.setStaticField(CheckinSyncServiceAPI.class, "sFragmentsDirectory", null);
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT");
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        Class<?> constants = ReflectionHelpers.loadClass(JazzMeterSyncJobTest.class.getClassLoader(), "com.solvobex.ambtsdk.lib.InternalConstants");
        StandInMeter meter = new StandInMeter(adapter, address,
                ReflectionHelpers.getStaticField(constants, "SETTINGS_DATE_FORMAT_UUID"),
                ReflectionHelpers.getStaticField(constants, "SETTINGS_TIME_FORMAT_UUID"),
                ReflectionHelpers.getStaticField(constants, "SETTINGS_UNITS_UUID"), 0);
        shadowOf(adapter).setBondedDevices(Set.of(meter.device));
        new BGMDeviceManagerSetting(app).addPairedDevice(new BGMPeripheral(address, -55, null));
        return meter;
    }

    /**
     * Opens the main screen and announces the meter paired, as the pairing screen does; the main
     * screen connects and reads the meter's records, keeping the last sequence number it got.
     */
    static void syncOnMainScreen(Application app, StandInMeter meter, int lastSequence) throws Exception {
        AppEntry.mainScreen();
        TellalioEventBus.glucoseMeterConnected(app, meter.device.getAddress());
        awaitSequence(app, meter, lastSequence);
    }

    /** Runs the meter's link until the main screen has read its records up to that sequence number. */
    static void awaitSequence(Application app, StandInMeter meter, int lastSequence) throws InterruptedException {
        assertTrue(runMeter(() -> new BGMDeviceManagerSetting(app).getSequenceNo(meter.device.getAddress()) == lastSequence));
    }

    /** Runs the SDK's request thread and the main thread until that holds; whether it came to within 30 s. */
    static boolean runMeter(BooleanSupplier done) throws InterruptedException {
        boolean met = false;
        for (long end = System.currentTimeMillis() + 30000; !met && System.currentTimeMillis() < end; ) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100)); // the SDK's request thread paces itself by the clock
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            met = done.getAsBoolean();
        }
        return met;
    }

    /**
     * The check-in work the main screen enqueues for the readings; the job system is played by
     * JobIntentService's compat (startService) path (Robolectric's JobScheduler keeps no work items).
     */
    static Intent nextCheckInWork(Application app) throws InterruptedException {
        Intent work = null;
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            for (long end = System.currentTimeMillis() + 15000; work == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent started = shadowOf(app).getNextStartedService();
                if (started != null && started.hasExtra(CheckinSyncServiceAPI.INTENT_EXTRA_ACTION_TYPE_KEY)) {
                    work = started;
                } else if (started == null) {
                    Thread.sleep(20);
                }
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNotNull(work);
        return work;
    }

    /** Runs the check-in work the main screen enqueues, as the job system does; the user's glucose check-ins, once there are that many. */
    static List<JsonNode> checkIns(Application app, Store.User user, int count) throws InterruptedException {
        Intent work = nextCheckInWork(app);
        ServiceController<CheckinSyncServiceAPI> job = Robolectric.buildService(CheckinSyncServiceAPI.class).create();
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(job.get(), "onHandleWork",
                ReflectionHelpers.ClassParameter.from(Intent.class, work))); // as the job system runs it
        worker.start();
        try {
            assertTrue(AppEntry.waitFor(() -> !worker.isAlive() && glucose(user).size() == count, 15000));
        } finally {
            job.destroy();
        }
        return glucose(user);
    }

    /** The user's glucose check-ins on the backend, read as the backend writes them (holding the user). */
    private static List<JsonNode> glucose(Store.User user) {
        List<JsonNode> found = new ArrayList<>();
        synchronized (user) {
            JsonNode all = user.data.get("checkins");
            if (all != null) {
                all.elements().forEachRemaining(c -> {
                    if ("glucose".equals(c.path("type").asText())) {
                        found.add(c.deepCopy());
                    }
                });
            }
        }
        return found;
    }
}
