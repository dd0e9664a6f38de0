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

import com.solvobex.ambtsdk.lib.SolvoBexClient;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.bloodGlucoseMeter.BGMDeviceManagerSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Pairing a Bluetooth glucose meter: the pairing deep link opens JazzPairingActivity, which scans
 * for meters, reads the meter's settings through the SDK, keeps it as paired and opens the paired
 * meter screen. The meter is {@link StandInMeter}.
 */
@RunWith(RobolectricTestRunner.class)
public class JazzMeterPairingJobTest {

    @After
    public void tearDown() {
        SolvoBexClient.shutdownAllClients();
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(false);
        AppEntry.closeScreens();
    }

    @Test
    public void pairingDeepLinkPairsTheMeterAndOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.signIn("meter@example.com");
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
                ReflectionHelpers.getStaticField(constants, "SETTINGS_UNITS_UUID"), 1);

        AppEntry.openLink("com.cyvoria.glucosebuddyfree://devices/bluetooth-bgm-jazz2/pair");
        Intent pairing = AppEntry.nextStarted(5000);
        assertNotNull(pairing);
        assertEquals(JazzPairingActivity.class.getName(), pairing.getComponent().getClassName());
        AppEntry.open(pairing);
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
    }
}
