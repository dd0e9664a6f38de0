package com.tellalio.android.argus.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.main_menu.MainActivity;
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

/**
 * The main screen's Insights tab: the lowest, average and highest glucose of the week are computed
 * from the logged readings; for a free user the monthly report button leads to the premium offer.
 */
@RunWith(RobolectricTestRunner.class)
public class InsightsTabTest {

    @After
    public void endServices() {
        com.tellalio.android.argus.AppEntry.closeScreens();
    }

    private static void logReading(BackendServer server, String token, double value, long time) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "v2/checkins").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", "OAuth " + token);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(String.format("{\"type\":\"glucose\",\"remoteid\":\"phone-%d\",\"value\":%s,\"timestamp\":%d}", time, value, time)
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
    }

    private static String statistic(View insights, int index) {
        ViewGroup statistics = insights.findViewById(R.id.flow_layout_statistics);
        if (statistics == null || statistics.getChildCount() <= index) {
            return "";
        }
        return ((TextView) statistics.getChildAt(index).findViewById(R.id.text_view_statistic_value)).getText().toString();
    }

    @Test
    public void weekStatisticsAndPremiumGatedReport() throws Exception {
        BackendServer server = BackendServer.startDefault();
        AppEntry.signIn("insights" + System.nanoTime() + "@example.com");
        String token = SessionController.getDefaultSession().getAccessToken();
        long now = System.currentTimeMillis();
        logReading(server, token, 90, now - 60_000);
        logReading(server, token, 120, now - 120_000);
        logReading(server, token, 210, now - 180_000);

        MainActivity main = AppEntry.mainScreen();
        assertTrue(AppEntry.waitFor(() -> insightsTab(main) != null && insightsTab(main).getView() != null, 10000));
        View insights = insightsTab(main).requireView();

        assertTrue(statistic(insights, 0) + "|" + statistic(insights, 1) + "|" + statistic(insights, 2),
                AppEntry.waitFor(() -> statistic(insights, 0).startsWith("90") && statistic(insights, 1).startsWith("140")
                && statistic(insights, 2).startsWith("210"), 30000));

        insights.findViewById(R.id.generate_report).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && !PremiumPurchaseActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue("a free user is offered premium instead of the report", next != null);
    }

    private static GBInsightsFragment insightsTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GBInsightsFragment) {
                return (GBInsightsFragment) fragment;
            }
        }
        return null;
    }
}
