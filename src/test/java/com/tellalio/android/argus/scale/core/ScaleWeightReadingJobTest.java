/*
 * Runs one smart-scale reading from Bluetooth scan to a stored weight check-in. The test signs in,
 * resets static state in ScaleApiImpl and CheckinSyncServiceAPI, and binds the sync service. It
 * grants Bluetooth and location permissions, turns on the adapter, and maps the scale SDK's GATT
 * service intent to a real service instance so the bind reaches it. A StandInScale advertises a
 * 72.4 kg reading, and ScaleApiImpl, started on a ScaleSetupActivity, passes each reading to a
 * listener. The listener turns it into a check-in and inserts it. The test polls, making the scale
 * answer each new write, until the user's "checkins" hold an entry. tearDown releases the scale,
 * the GATT service and the sync data, even after a failure.
 */
package com.tellalio.android.argus.scale.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import com.dornenex.hetai_bleapi.api.bean.Records;
import com.dornenex.hetai_bleapi.api.service.BluetoothLeService;
import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.scale.setup.ScaleSetupActivity;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * A weight reading from the smart scale becomes a weight check-in on the backend: the scale API
 * scans, connects through the scale SDK's GATT service, sends the user message, parses the scale's
 * notification, and the reading is made a check-in by WeightCheckinCreator and saved as the app
 * saves check-ins. The scale is {@link StandInScale}.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleWeightReadingJobTest {
    /**
     * These fields are held so that tearDown can release whatever the test got as far as creating.
     */
    private ScaleApiImpl scale;
    private BluetoothLeService gattService;
    private com.tellalio.android.argus.check_ins.sync.CheckInsSyncService sync;

    @After
    public void tearDown() {
        // Each release is null-checked because the test may fail before the field is assigned.
        if (scale != null) {
            scale.stopListening();
        }
        if (gattService != null) {
            gattService.onDestroy();
        }
        if (sync != null) {
            sync.clearSyncData(); // no check-ins left for later tests
        }
        AppEntry.closeScreens();
    }

    @Test
    public void weightOnTheScaleBecomesWeightCheckIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store.User user = AppEntry.signIn("scale@example.com");
        AppEntry.prepareDevice(app);
        // Static state lives on between tests in the same JVM, so it is reset here.
        ReflectionHelpers.<java.util.concurrent.atomic.AtomicLong>getStaticField(ScaleApiImpl.class, "lastReadingDate").set(0); // no reading before this one
        // Clearing these cached statics stops CheckinSyncServiceAPI from reusing values set up by
        // an earlier test.
        ReflectionHelpers.setStaticField(CheckinSyncServiceAPI.class, "sPendingSyncObjectsFile", null);
        ReflectionHelpers.setStaticField(CheckinSyncServiceAPI.class, "sFragmentsDirectory", null);
        sync = AppEntry.bindSyncService(app);
        sync.clearSyncData();
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        Intent gatt = new Intent(app, BluetoothLeService.class);
        gattService = Robolectric.buildService(BluetoothLeService.class, gatt).create().get();
        // After this, a bindService call with this intent receives the binder of the gattService
        // built above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(gatt, new ComponentName(app, BluetoothLeService.class), gattService.onBind(gatt));
        // weightKg 72.4 is sent as 724 tenths, and impedance 480 in ohms.
        StandInScale standIn = new StandInScale(adapter, "C8:47:8C:00:00:01", "Smart Scale");
        standIn.weightKg = 72.4;
        standIn.impedance = 480;
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(standIn.advertisement()); // it advertises while someone stands on it

        ScaleSetupActivity setup = (ScaleSetupActivity) AppEntry.open(new Intent(app, ScaleSetupActivity.class));
        // Each reading becomes a check-in through WeightCheckinCreator and goes to insert, just as
        // the app would save it.
        scale = new ScaleApiImpl(setup, new ScaleEventListener() {
            @Override public void onConnected() { }
            @Override public void onDisconnected() { }
            @Override public void onReadingAvailable(Records records) {
                insert(app, WeightCheckinCreator.createCheckin(records, new UserProfile()));
            }
        });
        scale.setActive(true);
        scale.startListening(new UserProfile());

        // answer() replies only once to each new user-message write, and only once notifications
        // are enabled. Calling it on every poll keeps the exchange moving until a check-in is
        // stored or 15 s have passed.
        assertTrue(AppEntry.waitFor(() -> { standIn.answer(); return stored(user) != null; }, 15000));
        // This checks the round trip back to 72.4 after the reading was sent as 724 tenths.
        assertEquals(72.4, stored(user).path("value").asDouble(), 1e-9);
        assertEquals(WeightCheckinCreator.getCheckinClientId(), stored(user).path("client_id").asText());
    }

    /** CheckinSyncServiceAPI.insertCheckin as the app calls it; its job work runs on a worker thread, as the job system would run it. */
    private static void insert(Application app, com.tellalio.android.argus.api.model.ICheckIn checkIn) {
        // The service is built up front so that its onHandleWork can be called with the queued
        // work intent.
        CheckinSyncServiceAPI api = Robolectric.buildService(CheckinSyncServiceAPI.class).create().get();
        // Draining the queue makes sure the next started service is the one insertCheckin queues.
        while (shadowOf(app).getNextStartedService() != null) {
            // services the app started before; the job's work is the next one
        }
        int sdk = Build.VERSION.SDK_INT;
        // With SDK_INT forced to 25, the work intent from insertCheckin is read back as a started
        // service. The finally block restores the real value even if the call throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            CheckinSyncServiceAPI.insertCheckin(app, checkIn);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent work = shadowOf(app).getNextStartedService();
        // The thread is not joined; the caller polls the backend for the result instead.
        new Thread(() -> ReflectionHelpers.callInstanceMethod(api, "onHandleWork", ReflectionHelpers.ClassParameter.from(Intent.class, work))).start();
    }

    private static JsonNode stored(Store.User user) {
        JsonNode all = (JsonNode) user.data.get("checkins");
        // Returns only the first stored check-in, or null when "checkins" is missing or empty.
        return all == null || all.size() == 0 ? null : all.elements().next();
    }
}
