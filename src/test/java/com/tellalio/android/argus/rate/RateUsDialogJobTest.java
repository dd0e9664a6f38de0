package com.tellalio.android.argus.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rate-us prompt: once the user has had nine significant moments in the app, coming back to
 * the main screen shows the star rater with the texts the stand-in's remote settings give it.
 */
@RunWith(RobolectricTestRunner.class)
public class RateUsDialogJobTest {

    @After
    public void endServices() {
        AppEntry.closeScreens();
    }

    @Test
    public void afterNineSignificantEventsTheMainScreenAsksForARating() throws Exception {
        BackendServer server = BackendServer.startDefault(); // its remote settings hold the rater's words
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.signIn("rate" + System.nanoTime() + "@example.com");
        AppEntry.bindSyncService(app);
        AppEntry.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent next = AppEntry.nextStarted(15000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();

        // The rater's settings are read after the first resume, and significant moments are only counted
        // up to the number the rater's first check sets: the user keeps using the app and comes back.
        RateUsSharedPreferences history = new RateUsSharedPreferences(app);
        assertTrue(AppEntry.waitFor(() -> {
            for (int i = 0; i < 9; i++) {
                history.reportSignificantEvent("check-in " + i);
            }
            main.pause().resume();
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown != null && shown.isShowing();
        }, 10000));
        Dialog rater = ShadowDialog.getLatestDialog();
        assertEquals(server.store().appSettings.at("/two_step_rater_v1/value/rater1/text").asText(),
                ((TextView) rater.findViewById(R.id.experienceText)).getText().toString());
        assertTrue(history.wasRateUsDialogVisible());
    }
}
