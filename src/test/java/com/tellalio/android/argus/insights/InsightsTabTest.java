/*
 * Robolectric tests of the Insights tab and the Insights screen, with a local backend and sessions
 * set up through AppEntry. Readings are posted straight to the backend over HTTP and the range
 * thresholds are written to the preferences; the test then waits for the tab's statistic and band
 * views to show the computed values. Because the values are loaded asynchronously, every check
 * polls through AppEntry.waitFor instead of reading once. Other tests cover the tag picker, the
 * unsynced prompt shown to a signed-out user, and a workout listed in the history.
 */
package com.tellalio.android.argus.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddTagsDialogFragment;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.preferences.GlucoseBuddyParameters;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The main screen's Insights tab: the lowest, average and highest glucose of the week are computed
 * from the logged readings, and their shares in the bands of the user's range; for a free user the
 * monthly report button leads to the premium offer.
 */
@RunWith(RobolectricTestRunner.class)
public class InsightsTabTest {

    /**
     * Closes the screens so that the next test's main screen starts fresh.
     */
    @After
    public void endServices() {
        com.tellalio.android.argus.AppEntry.closeScreens();
    }

    /**
     * Posts one glucose check-in for the token's account and fails the test unless the server
     * answers 200.
     */
    private static void logReading(BackendServer server, String token, double value, long time) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "v2/checkins").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", "OAuth " + token);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            // The time is used both as the timestamp and in remoteid, so readings taken at
            // different times get distinct ids; %s writes a double such as 50 as "50.0".
            out.write(String.format("{\"type\":\"glucose\",\"remoteid\":\"phone-%d\",\"value\":%s,\"timestamp\":%d}", time, value, time)
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
    }

    /**
     * Returns "" while the statistics layout is missing or has too few children, so the polling
     * checks simply stay false instead of throwing.
     */
    private static String statistic(View insights, int index) {
        ViewGroup statistics = insights.findViewById(R.id.flow_layout_statistics);
        if (statistics == null || statistics.getChildCount() <= index) {
            return "";
        }
        return ((TextView) statistics.getChildAt(index).findViewById(R.id.text_view_statistic_value)).getText().toString();
    }

    @Test
    public void weekStatisticsAndPremiumGatedReport() throws Exception {
        // Three readings from the last three minutes, all within the current week.
        BackendServer server = BackendServer.startDefault();
        AppEntry.signIn("insights" + System.nanoTime() + "@example.com");
        String token = SessionController.getDefaultSession().getAccessToken();
        long now = System.currentTimeMillis();
        logReading(server, token, 50, now - 60_000);
        logReading(server, token, 70, now - 120_000);
        logReading(server, token, 135, now - 180_000);
        // The range the user set (very low 54, 70-180, very high 250), as the range screens save it.
        GlucoseBuddyParameters range = new GlucoseBuddyParameters(RuntimeEnvironment.getApplication());
        range.setBgVeryLowValue("54");
        range.setBGLowValue("70");
        range.setBGHighValue("180");
        range.setBgVeryHighValue("250");

        MainActivity main = AppEntry.mainScreen();
        assertTrue(AppEntry.waitFor(() -> insightsTab(main) != null && insightsTab(main).getView() != null, 10000));
        View insights = insightsTab(main).requireView();

        // The average is (50 + 70 + 135) / 3 = 255 / 3 = 85; startsWith is used because the shown
        // text may carry more than the number.
        assertTrue(statistic(insights, 0) + "|" + statistic(insights, 1) + "|" + statistic(insights, 2),
                AppEntry.waitFor(() -> statistic(insights, 0).startsWith("50") && statistic(insights, 1).startsWith("85")
                && statistic(insights, 2).startsWith("135"), 30000));
        // The bands add up to 100 %: 50 is very low, 70 (the low threshold itself) and 135 are in range.
        assertTrue(AppEntry.waitFor(() -> "66.7 %".equals(band(insights, R.id.rangePercentage)), 10000));
        // One reading in three is very low (33.3 %) and two are in range (66.7 %), so the low band
        // is 0.0 %.
        assertEquals("33.3 %", band(insights, R.id.veryLowPercentage));
        assertEquals("0.0 %", band(insights, R.id.lowPercentage));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the band labels are written a second after the tab shows
        assertEquals("In range (70 to below 180)", band(insights, R.id.rangeText)); // 180 counts as high

        // Other screens may be started before the premium offer, so the started intents are read
        // one by one until the offer is found or none are left.
        insights.findViewById(R.id.generate_report).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && !PremiumPurchaseActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue("a free user is offered premium instead of the report", next != null);
    }

    @Test
    public void theListsTagPickerOpensTheTagChooser() throws Exception {
        AppEntry.signIn("insights.tags" + System.nanoTime() + "@example.com");
        MainActivity main = AppEntry.mainScreen();
        assertTrue(AppEntry.waitFor(() -> insightsTab(main) != null && insightsTab(main).getView() != null, 10000));
        GBInsightsFragment tab = insightsTab(main);
        // The tag picker belongs to the list state, which the tab shows first.
        tab.requireView().findViewById(R.id.listStateTagsPicker).performClick(); // the list shows first
        // The dialog is added by a fragment transaction; running the pending transactions lets it
        // be found by its tag.
        tab.getChildFragmentManager().executePendingTransactions();
        assertTrue(tab.getChildFragmentManager().findFragmentByTag("ADD_TAGS_FRAGMENT_TAG") instanceof AddTagsDialogFragment);
    }

    @Test
    public void aSignedOutUserIsShownTheUnsyncedPromptOverTheStatistics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.bindSyncService(app);
        // With no session, the screen opened next has to treat the user as signed out.
        SessionController.setDefaultSession(null); // signed out
        Activity history = AppEntry.open(new Intent(app, InsightsActivity.class));
        // The prompt is the parent of the unsynced layout, placed over the statistics.
        View prompt = (View) history.findViewById(R.id.unsyncedLayout).getParent(); // over the statistics
        assertTrue(AppEntry.waitFor(prompt::isShown, 10000)); // its rows show once check-ins wait to sync
    }

    @Test
    public void aLoggedWorkoutIsListedInTheWorkoutHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.signIn("insights.workouts" + System.nanoTime() + "@example.com");
        AppEntry.bindSyncService(app);
        CheckIn workout = new CheckIn("activity", "workout");
        workout.setTimestamp(System.currentTimeMillis());
        workout.setDuration(1800.0);
        // The workout is inserted as pending check-in work; runCheckInWork runs that work before
        // the list is read.
        AppEntry.runCheckInWork(app, () -> CheckinSyncServiceAPI.insertCheckin(app, workout));
        RecyclerView list = AppEntry.open(new Intent(app, InsightsActivity.class)).findViewById(R.id.list_view_insights);
        // Exactly one item is expected, the workout just logged for this newly signed-in account.
        assertTrue(AppEntry.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 10000));
    }

    private static String band(View insights, int id) {
        return ((TextView) insights.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first GBInsightsFragment in the activity's fragment manager, or null until the
     * tab has been added; the callers therefore check for null before using the view.
     */
    private static GBInsightsFragment insightsTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GBInsightsFragment) {
                return (GBInsightsFragment) fragment;
            }
        }
        return null;
    }
}
