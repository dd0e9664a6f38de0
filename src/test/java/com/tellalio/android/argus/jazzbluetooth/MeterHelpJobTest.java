package com.tellalio.android.argus.jazzbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.Button;
import android.widget.TextView;

import com.solvobex.ambtsdk.lib.SolvoBexClient;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

/**
 * The More tab's "Pair my meter" row opens the pairing screen with its steps (location, Bluetooth,
 * the meter's button) and their buttons; its "More info" opens the help screen with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterHelpJobTest {

    @After
    public void tearDown() {
        SolvoBexClient.shutdownAllClients();
        ShadowView.setUseRealViewAnimations(false);
        AppEntry.closeScreens();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void pairMyMeterShowsTheStepsAndMoreInfoTheHelp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.signIn("meterhelp@example.com");
        // A view that is not drawn does not animate (the pairing screen's bounce restarts itself from its end).
        ShadowView.setUseRealViewAnimations(true);
        MainActivity main = AppEntry.mainScreen();

        Activity pairing = AppEntry.open(AppEntry.moreRow(main, app.getString(R.string.pair_my_meter), JazzPairingActivity.class));
        assertEquals(app.getString(R.string.devices_meter_how_to_pair), text(pairing, R.id.how_to_pair));
        assertEquals(app.getString(R.string.devices_meter_turn_on), ((Button) pairing.findViewById(R.id.btnBluetooth)).getText().toString());
        assertEquals(app.getString(R.string.devices_meter_allow), ((Button) pairing.findViewById(R.id.btnLocation)).getText().toString());
        assertEquals(app.getString(R.string.devices_meter_press_button), text(pairing, R.id.instructionText));

        pairing.findViewById(R.id.moreInfo).performClick();
        Activity help = AppEntry.open(AppEntry.nextStarted(pairing, JazzBluetoothMoreInfoActivity.class));
        assertEquals(app.getString(R.string.devices_meter_check_bluetooth), text(help, R.id.check_bluetooth_enabled));
        assertTrue(help.findViewById(R.id.instructionLocationText).isShown());
    }
}
