/*
 * Checks how a report request from a signed-in user is handled for a short and a long date range.
 * Before each test a new user is created in the default backend store and set as the default
 * session. The open helper prepares the device, downloads app settings, launches ReportsActivity
 * from the intent that startForGB sends, and waits for a reports end date. Each test then writes a
 * range into the project preferences and clicks generate. It checks the backend user's "reports"
 * data, and then either a FullScreenWebViewActivity launch or an alert dialog's wording.
 */
package com.tellalio.android.argus.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.FullScreenWebViewActivity;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.preferences.ProjectPreferencesImpl;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

/**
 * Reports opened from the More tab's entry by a free (unpaid) user: a range inside the free
 * window is ordered from the backend and opened; a longer one is held back with the limit pop-up.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeReportWindowTest {
    /**
     * The user made in signIn; the tests read its data map to see what the backend holds after a
     * click.
     */
    private Store.User user;

    @Before
    public void signIn() throws Exception {
        Store store = BackendServer.startDefault().store();
        // Adding nanoTime gives each test its own address, so reports saved for one user don't
        // count for another.
        user = store.createUser("reports" + System.nanoTime() + "@example.com", "secret1");
        // The session must be set before open(), which reads its access token for the settings
        // download.
        SessionController.setDefaultSession(new Session(user.id, store.newToken(user)));
    }

    private ReportsActivity open() throws InterruptedException {
        AppEntry.prepareDevice(RuntimeEnvironment.getApplication());
        AZB.downloadAppSettings(SessionController.getDefaultSession().getAccessToken()).blockingAwait(); // as the app's start does
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReportsActivity.startForGB(host); // what the More tab's Reports entry does
        // startForGB only records an intent on the host, so the test takes that intent and builds
        // ReportsActivity from it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ReportsActivity reports = Robolectric.buildActivity(ReportsActivity.class, intent).setup().get();
        // The dates are written once the profile has arrived.
        assertTrue(AppEntry.waitFor(() -> new ProjectPreferencesImpl().getReportsToDate() > 0, 10000));
        return reports;
    }

    /**
     * Returns 0 when the user has no "reports" entry yet, and otherwise its number of elements.
     */
    private int reportsHeld() {
        JsonNode reports = user.data.get("reports");
        return reports == null ? 0 : reports.size();
    }

    /**
     * The range ends now and starts days × 86,400,000 ms earlier, so 3 days gives a 259,200,000 ms
     * span. It runs after open() so that it replaces the dates written when the profile arrived.
     */
    private static void pickRange(long days) {
        long now = System.currentTimeMillis();
        new ProjectPreferencesImpl().setReportsFromDate(now - TimeUnit.DAYS.toMillis(days));
        new ProjectPreferencesImpl().setReportsToDate(now);
    }

    @Test
    public void rangeInsideFreeWindowIsOrderedAndOpened() throws Exception {
        ReportsActivity reports = open();
        pickRange(3);
        reports.findViewById(R.id.btn_generate_report).performClick();
        assertTrue(AppEntry.waitFor(() -> reportsHeld() == 1, 10000));
        assertTrue(AppEntry.waitFor(() -> {
            // peekNextStartedActivity leaves the intent queued, so each poll sees the same launch.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && FullScreenWebViewActivity.class.getName().equals(next.getComponent().getClassName());
        }, 10000));
    }

    @Test
    public void rangeLongerThanFreeWindowIsHeldBack() throws Exception {
        ReportsActivity reports = open();
        pickRange(10);
        reports.findViewById(R.id.btn_generate_report).performClick();
        // With no order to wait for, the test sleeps for a fixed time and then runs the main
        // looper, so posted UI work such as showing the dialog has happened before the checks.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, reportsHeld());
        // The limit pop-up takes its words from the stand-in's free reports setting.
        JsonNode limit = BackendServer.startDefault().store().appSettings.at("/insight_report_freereports_config/value/limitExceeded/0");
        assertEquals(limit.path("title").asText(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(limit.path("body").asText(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
