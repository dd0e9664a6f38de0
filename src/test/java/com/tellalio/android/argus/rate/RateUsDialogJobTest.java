package com.tellalio.android.argus.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.tellalio.android.FullScreenWebViewActivity;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.backend.BackendServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rate-us prompt: once the user has had nine significant moments in the app, coming back to
 * the main screen shows the star rater with the texts the stand-in's remote settings give it; the stars sent lead
 * to the store (five) or the feedback form (fewer), each by the button that says so.
 */
@RunWith(RobolectricTestRunner.class)
public class RateUsDialogJobTest {

    @After
    public void endServices() {
        AppEntry.closeScreens();
    }

    /** The star rater the main screen shows once the user has had nine significant moments. */
    private static Dialog rater() throws Exception {
        BackendServer server = BackendServer.startDefault(); // its remote settings hold the rater's words
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.signIn("rate" + System.nanoTime() + "@example.com");
        AppEntry.bindSyncService(app);
        AppEntry.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent next = AppEntry.nextStarted(15000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = (MainActivity) AppEntry.open(next);

        // The rater's settings are read after the first resume, and significant moments are only counted
        // up to the number the rater's first check sets: the user keeps using the app and comes back.
        RateUsSharedPreferences history = new RateUsSharedPreferences(app);
        assertTrue(AppEntry.waitFor(() -> {
            for (int i = 0; i < 9; i++) {
                history.reportSignificantEvent("check-in " + i);
            }
            AppEntry.bringBack(main);
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown != null && shown.isShowing();
        }, 10000));
        Dialog rater = ShadowDialog.getLatestDialog();
        assertEquals(server.store().appSettings.at("/two_step_rater_v1/value/rater1/text").asText(),
                ((TextView) rater.findViewById(R.id.experienceText)).getText().toString());
        assertTrue(history.wasRateUsDialogVisible());
        return rater;
    }

    /** The user, who cannot send before choosing a star, picks that many stars and sends them; the dialog that follows. */
    private static AlertDialog rate(Dialog rater, int stars) throws InterruptedException {
        while (AppEntry.nextStarted(500) != null) {
            // the screens the main screen opened meanwhile
        }
        assertFalse(rater.findViewById(R.id.sendbtn).isEnabled()); // no star chosen yet
        SimpleRatingBar bar = rater.findViewById(R.id.ratingBar);
        bar.layout(0, 0, 500, 100);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stars * 100 - 50, 50, 0));
        rater.findViewById(R.id.sendbtn).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Five stars: the next dialog's "Rate now" opens the app's store page and the app is rated. */
    @Test
    public void afterNineSignificantEventsTheMainScreenAsksForARating() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlertDialog store = rate(rater(), 5);
        assertEquals("Later", store.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Button rateNow = store.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Rate now", rateNow.getText().toString());
        rateNow.performClick();
        assertEquals("market://details?id=com.cyvoria.glucosebuddyfree", AppEntry.nextStarted(5000).getDataString());
        assertTrue(new RateUsSharedPreferences(app).wasRateButtonPressed());
    }

    /** Fewer stars: the next dialog's "Send feedback" opens the feedback form, and what the user sends on it reaches the stand-in. */
    @Test
    public void fewerStarsLeadToTheFeedbackForm() throws Exception {
        AlertDialog feedback = rate(rater(), 2);
        assertEquals("No thanks", feedback.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Button send = feedback.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Send feedback", send.getText().toString());
        send.performClick();
        Intent opened = AppEntry.nextStarted(10000);
        assertEquals(FullScreenWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertFalse(new RateUsSharedPreferences(RuntimeEnvironment.getApplication()).wasRateButtonPressed());

        // The form as the web view shows it; the user writes what went wrong and sends it.
        HttpUrl form = HttpUrl.get(shadowOf((WebView) AppEntry.open(opened).findViewById(R.id.fragment_full_screen_webview)).getLastLoadedUrl());
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(AppEntry.page(form.toString()));
        assertTrue(action.find());
        String message = "The graph is hard to read " + System.nanoTime();
        AppEntry.page(new Request.Builder().url(form.resolve(action.group(1))).post(new FormBody.Builder().add("message", message).build()).build());
        ArrayNode sent = BackendServer.startDefault().store().feedback;
        assertEquals(message, sent.get(sent.size() - 1).path("message").asText());
    }
}
