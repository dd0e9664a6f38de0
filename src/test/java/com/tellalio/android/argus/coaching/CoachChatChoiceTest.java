package com.tellalio.android.argus.coaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireGetStartedActivity;
import com.tellalio.android.argus.coaching.diabetesCoaching.offer.DiabetesCoachingOfferActivity;
import com.tellalio.android.argus.coaching.diabetesCoaching.payment.DiabetesCoachingPaymentActivity;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the main screen's coach-chat button leads, as the app decides: without coaching premium (the
 * button shown where the app's settings offer coaching) to the coaching offer, whose Get started
 * loads the payment page; with it but no questionnaire answered, to the client questionnaire.
 */
@RunWith(RobolectricTestRunner.class)
public class CoachChatChoiceTest {

    @After
    public void closeScreens() {
        AppEntry.closeScreens(); // the screens it opened would otherwise keep listening in later tests
    }

    /** Signs the user in, opens the main screen, taps the coach chat; the screen of that type it opens, or null. */
    private static Intent coachChatOpens(Store.User user, Class<?> screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        TestProfileRepositoryImpl.INSTANCE.refresh(); // as signing in does: the phone keeps the server's profile
        assertTrue(AppEntry.waitFor(() -> user.id.equals(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getId()), 10000));
        CheckInsSyncService sync = Robolectric.buildService(CheckInsSyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CheckInsSyncService.class),
                sync.onBind(new Intent(app, CheckInsSyncService.class)));
        try {
            AppEntry.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            MainActivity main = (MainActivity) AppEntry.open(AppEntry.nextStarted(15000));
            View chat = main.findViewById(R.id.chatFab);
            assertTrue(AppEntry.waitFor(() -> chat.getVisibility() == View.VISIBLE, 15000)); // shown once the app decides
            chat.findViewById(R.id.fab).performClick();
            Map<String, Intent> opened = new HashMap<>();
            AppEntry.waitFor(() -> {
                for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity()) {
                    opened.put(next.getComponent().getClassName(), next);
                }
                for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                    opened.put(next.getComponent().getClassName(), next);
                }
                return opened.containsKey(screen.getName());
            }, 15000);
            return opened.get(screen.getName());
        } finally {
            sync.onDestroy();
        }
    }

    @Test
    public void withoutCoachingPremiumTheOfferOpens() throws Exception {
        Store.User user = AppEntry.signIn("unpaid" + System.nanoTime() + "@example.com");
        // A free user sees the chat button where the app's settings offer coaching: in the phone's country.
        ObjectNode settings = BackendServer.startDefault().store().appSettings;
        synchronized (settings) {
            settings.putObject("show-chat-bubble").put("value", true);
            settings.putObject("chat-country-codes").put("value",
                    RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getCountry());
        }
        try {
            Activity offer = AppEntry.open(coachChatOpens(user, DiabetesCoachingOfferActivity.class));
            // Get started opens the payment page of the settings' chat-bubble-url, once Play services'
            // security provider (its stand-in) reports itself installed; the user stays unpaid.
            offer.findViewById(R.id.get_started).performClick();
            Activity payment = AppEntry.open(AppEntry.nextStarted(offer, DiabetesCoachingPaymentActivity.class));
            WebView page = payment.findViewById(R.id.webView);
            assertTrue(AppEntry.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null, 10000));
            String loaded = shadowOf(page).getLastLoadedUrl();
            assertTrue(loaded, loaded.startsWith(BackendServer.startDefault().baseUrl() + "pages/coaching-payment?")
                    && loaded.contains("userid=" + user.id + "&"));
            // The checkout carries the coaching plan the setting names.
            assertEquals(settings.at("/chat-bubble-url/value/planid").asText(), Uri.parse(loaded).getQueryParameter("planid"));
            AppEntry.readPremiumStatus();
            assertFalse(PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus()));
        } finally {
            synchronized (settings) {
                settings.remove("show-chat-bubble");
                settings.remove("chat-country-codes");
            }
        }
    }

    @Test
    public void withCoachingPremiumButNoQuestionnaireTheQuestionnaireOpens() throws Exception {
        Store.User user = AppEntry.signIn("unsurveyed" + System.nanoTime() + "@example.com");
        // Paid coaching, granted by the test (no purchase can be made against the stand-in).
        user.data.put("assets", new ObjectMapper().readTree("[{\"id\":\"a1\",\"type\":\"coachingpremium\"}]"));
        assertNotNull(coachChatOpens(user, ClientQuestionnaireGetStartedActivity.class));
    }
}
