/*
 * Drives the body-weight entry screen end to end under Robolectric. A user with metric units is
 * signed in, and the test waits until the phone's profile reports metric. It then opens the weight
 * screen from the main screen's add menu, sets 83 on the dialog's major number picker and taps
 * accept inside AppEntry.runCheckInWork. Finally, loggedWeight polls the user's stored check-ins
 * on the backend until the value arrives.
 */
package com.tellalio.android.argus.check_ins.details;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.NumberPicker;

import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The add menu's Weight: the weight is picked in the number picker dialog and logged to the backend stand-in's v2/checkins. */
@RunWith(RobolectricTestRunner.class)
public class WeightEntryJobTest {

    /**
     * Runs after every test, pass or fail, so its screens are gone before the next one.
     */
    @After
    public void closeScreens() {
        AppEntry.closeScreens();
    }

    @Test
    public void aPickedWeightIsLogged() throws Exception {
        // The nanoTime suffix gives each run a new address, so this user's check-ins hold only
        // what this test logs.
        Store.User user = AppEntry.signIn("weigh" + System.nanoTime() + "@example.com");
        // Units are set on the server's copy of the profile; the phone only sees them after the
        // refresh below.
        user.profile.put("units", "metric");
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        TestProfileRepositoryImpl.INSTANCE.refresh(); // as signing in does: the phone keeps the server's profile
        // The weight screen is opened only once the local profile reports metric, so it starts
        // from the metric profile.
        assertTrue(AppEntry.waitFor(() -> UnitsType.METRIC == TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getUnits(), 10000));
        MainActivity main = AppEntry.mainScreen();
        CompletionBodyWeightActivity weight = (CompletionBodyWeightActivity) AppEntry.open(AppEntry.addMenuItem(main, R.string.new_fab_body_weight));
        // The option button is waited for rather than assumed present as soon as the activity
        // opens.
        assertTrue(AppEntry.waitFor(() -> weight.findViewById(R.id.action_option) != null, 10000));

        weight.findViewById(R.id.action_option).performClick();
        assertTrue(AppEntry.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.number_picker_major) != null, 5000));
        NumberPicker kilograms = ShadowDialog.getLatestDialog().findViewById(R.id.number_picker_major);
        // The old value is kept so the listener below is told the change from it to 83.
        int before = kilograms.getValue();
        kilograms.setValue(83); // the wheel turned to 83
        // NumberPicker.setValue does not notify the OnValueChangeListener, so the listener is
        // called by hand with old and new values, as a turned wheel would.
        shadowOf(kilograms).getOnValueChangeListener().onValueChange(kilograms, before, 83);
        ShadowDialog.getLatestDialog().findViewById(R.id.action_done).performClick();

        AppEntry.runCheckInWork(app, () -> weight.findViewById(R.id.toolbar_accept_button).performClick());
        // Comparing with 83.0 exactly is sound because 83 is exact as a double; any other value,
        // or 0, keeps the wait polling until its 15-second limit.
        assertTrue(AppEntry.waitFor(() -> loggedWeight(user) == 83.0, 15000));
    }

    /** The kilograms of the weight check-in the backend stand-in holds, or 0. */
    private static double loggedWeight(Store.User user) {
        // The user has no "checkins" entry until something is logged, so null here means nothing
        // yet and falls through to 0.
        JsonNode checkIns = user.data.get("checkins");
        if (checkIns != null) {
            // JsonNode.elements() gives an Iterator; the method reference turns it into an
            // Iterable so the for-each can walk it.
            for (JsonNode checkIn : (Iterable<JsonNode>) checkIns::elements) {
                if ("weight".equals(checkIn.path("type").asText())) {
                    // Only the first weight check-in counts; its kilograms come from "weight" when
                    // that field exists, otherwise from "value".
                    return checkIn.has("weight") ? checkIn.path("weight").asDouble() : checkIn.path("value").asDouble();
                }
            }
        }
        // 0 never equals 83.0, so the caller's wait keeps polling.
        return 0;
    }
}
