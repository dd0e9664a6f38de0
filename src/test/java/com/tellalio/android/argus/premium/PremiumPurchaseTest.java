/*
 * Drives the premium purchase flows through real screens under Robolectric, with a signed-in user
 * and the backend's store data. Each flow ends in buyOnThePaywall, which opens the premium web
 * page, checks the products and prices it lists, and fires the monthly purchase link. That
 * purchase must end with the billing-cancelled toast while the user stays non-premium with no
 * "assets" entry. The entry points are the Glucose tab's badge, the last-chance screen shown when
 * the page is closed, and the trial offer screen. A separate test edits the remote settings in
 * place to check that the plans page keeps its texts across a recreate.
 */
package com.tellalio.android.argus.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.glucose.GlucoseFragment;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.PremiumTrialActivity;
import com.tellalio.android.argus.payments.AppProductsProviderImpl;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.instantheartrate.activity.UpgradeNewPremiumActivity;
import com.tellalio.android.instantheartrate.activity.UpgradeStarterKitActivity;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The Glucose tab's "go premium" badge opens the premium screen, whose page shows the store's products with
 * their prices; a purchase ends unpaid and the user stays free. The same from the last chance its closing
 * brings, and from the trial offer's features line.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumPurchaseTest {

    @org.junit.After
    public void closeScreens() {
        // Closes the screens a test opened so the next test does not find them.
        AppEntry.closeScreens();
    }
    @Test
    public void purchaseEndsUnpaidWithTheAppsMessage() throws Exception {
        // The nanoTime suffix makes each run sign in as a new user, so stored assets from earlier
        // runs cannot show up here.
        Store.User user = AppEntry.signIn("premium" + System.nanoTime() + "@example.com");
        MainActivity main = AppEntry.mainScreen();
        // Draining the main looper lets the main screen attach its fragments before they are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        GlucoseFragment glucose = null;
        // Scans every attached fragment; if several are GlucoseFragments, the last one found is
        // kept.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GlucoseFragment) glucose = (GlucoseFragment) fragment;
        }
        assertNotNull(glucose);
        View goPremium = glucose.requireView().findViewById(R.id.image_go_premium);
        assertEquals(View.VISIBLE, goPremium.getVisibility());
        goPremium.performClick();

        PremiumPurchaseActivity premium = buyOnThePaywall(shadowOf(main).getNextStartedActivity());
        // Both the app's profile state and the server's user record must show no premium after the
        // unpaid purchase.
        assertFalse(PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus()));
        assertNull(user.data.get("assets"));

        // Closing it brings the last chance, whose offer opens the same page.
        premium.findViewById(R.id.cross).performClick();
        // The intent the close started must be for LastChanceCounterActivity, and that screen is
        // then opened from it.
        Activity lastChance = AppEntry.open(AppEntry.nextStarted(premium, LastChanceCounterActivity.class));
        lastChance.findViewById(R.id.redeemUser).performClick();
        buyOnThePaywall(AppEntry.nextStarted(lastChance, PremiumPurchaseActivity.class));
        assertNull(user.data.get("assets"));
    }

    /**
     * The premium screen that intent opens: its page (the stand-in's, as the web view loads it) lists the
     * store's two products with their prices; a tap on one starts the store's purchase, which ends unpaid
     * with the app's message.
     */
    private static PremiumPurchaseActivity buyOnThePaywall(Intent opened) throws Exception {
        // Fails early if the intent is for another screen, before the cast on the next line.
        assertEquals(PremiumPurchaseActivity.class.getName(), opened.getComponent().getClassName());
        PremiumPurchaseActivity premium = (PremiumPurchaseActivity) AppEntry.open(opened);
        WebView page = findWebView(premium.getWindow().getDecorView());
        // The web view loads its URL asynchronously, so this polls for up to 10000 ms until a URL
        // has been loaded.
        assertTrue(AppEntry.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null, 10000));
        // The page is fetched again from the loaded URL, so the HTML checked is the one the server
        // serves.
        String shown = AppEntry.page(shadowOf(page).getLastLoadedUrl());
        List<String> products = new AppProductsProviderImpl().provide();
        String monthly = "app://asset/purchase?productIdentifier=" + products.get(0);
        // The page text is the assertion message, so a failure shows what was served. The first
        // product must be listed as $10.00 and the second as $40.00.
        assertTrue(shown, shown.contains(monthly + "\">Premium, $10.00<")
                && shown.contains("productIdentifier=" + products.get(1) + "\">Premium, $40.00<"));
        // Its only links are purchase links, the ones the screen acts on.
        assertEquals(shown, shown.split("<a ").length, shown.split("<a href=\"app://asset/purchase?").length);

        // The toast count is taken before the tap, so a toast from an earlier purchase on the same
        // run cannot satisfy the wait below.
        int toasts = ShadowToast.shownToastCount();
        // Calling the page's WebViewClient directly with the monthly link acts as if the user had
        // tapped it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, monthly);
        assertTrue(AppEntry.waitFor(() -> ShadowToast.shownToastCount() > toasts, 10000));
        assertEquals(premium.getString(R.string.billing_user_cancelled), ShadowToast.getTextOfLatestToast());
        return premium;
    }

    /** The premium/trial link opens the trial offer in the remote settings' words; its button starts the store's purchase, which ends unpaid. */
    @Test
    public void trialLinkShowsTheOfferWhoseButtonBuysItsProduct() throws Exception {
        Store.User user = AppEntry.signIn("trial" + System.nanoTime() + "@example.com");
        AppEntry.prepareDevice(RuntimeEnvironment.getApplication());
        // The access token comes from the default session set up by signIn. blockingAwait waits
        // until the settings download has finished, before the trial screen reads them.
        AZB.downloadAppSettings(SessionController.getDefaultSession().getAccessToken()).blockingAwait(); // as the app's start does
        // The expected offer texts are read from the same server the app downloaded its settings
        // from.
        JsonNode offer = BackendServer.startDefault().store().appSettings.at("/premium-trial/value");
        // openLink starts from the deep link, and the screen it leads to must be
        // PremiumTrialActivity.
        Activity trial = AppEntry.open(AppEntry.nextStarted(AppEntry.openLink("com.cyvoria.glucosebuddyfree://premium/trial"), PremiumTrialActivity.class));
        // These two texts are fixed, while the terms and the button text below come from the offer
        // settings.
        assertEquals("1-week free trial", text(trial, R.id.week_free_trial));
        assertEquals("All Premium features for a year", text(trial, R.id.all_premium_features));
        assertEquals(offer.at("/terms").asText(), text(trial, R.id.terms));
        assertEquals(trial.getString(R.string.settings_trial_cancel_anytime), text(trial, R.id.cancel_anytime));
        assertEquals(trial.getString(R.string.settings_terms_of_service), text(trial, R.id.termsAndService));
        assertEquals(offer.at("/purchase-btn/text").asText(), text(trial, R.id.okButton));

        trial.findViewById(R.id.okButton).performClick();
        // Unlike buyOnThePaywall, this waits for any latest toast rather than a rise in the count.
        assertTrue(AppEntry.waitFor(() -> ShadowToast.getLatestToast() != null, 10000));
        assertEquals(trial.getString(R.string.billing_user_cancelled), ShadowToast.getTextOfLatestToast());
        // Its features line opens the premium page.
        trial.findViewById(R.id.all_premium_features).performClick();
        // The features line must lead to the same paywall checks, ending unpaid again.
        buyOnThePaywall(AppEntry.nextStarted(trial, PremiumPurchaseActivity.class));
        assertNull(user.data.get("assets"));
    }

    /**
     * A free user's starter kit, whose "continue free" the remote settings send to the premium pages, opens
     * them; the page, turned with the phone, shows its plans again.
     */
    @Test
    public void premiumPageShowsItsPlansAgainWhenTurned() throws Exception {
        AppEntry.signIn("turned" + System.nanoTime() + "@example.com");
        ObjectNode settings = BackendServer.startDefault().store().appSettings;
        // The settings node is changed and restored only while holding its lock, both here and in
        // the finally block.
        synchronized (settings) {
            // The last-chance override with display "premium" is what routes the starter kit's
            // "continue free" to the premium pages.
            settings.putObject("Premium-Last-Chance-Override").put("variant", "A").putObject("value").put("display", "premium");
            // This builds secondTab.value.data[0].secondTab, a cell of type
            // AZPlanMultiPurchaseTableViewCell with two plan buttons.
            ObjectNode page = settings.putObject("secondTab").putObject("value").putArray("data").addObject().putObject("secondTab");
            page.put("type", "AZPlanMultiPurchaseTableViewCell");
            ArrayNode plans = page.putArray("plan-btn");
            // Yearly is added first, and its text is the one checked in yeartext; the monthly
            // plan's text is checked in monthtext.
            plans.addObject().put("subscription", "Yearly").put("text", "Premium, $40.00 a year").put("background", "#2E7D32");
            plans.addObject().put("subscription", "Monthly").put("text", "Premium, $10.00 a month").put("background", "#2E7D32");
        }
        // Kept null until the controller exists, so the finally block only tears down a screen
        // that was built.
        ActivityController<UpgradeNewPremiumActivity> pages = null;
        try {
            MainActivity main = AppEntry.mainScreen();
            Activity kit = AppEntry.open(AppEntry.nextStarted(main, UpgradeStarterKitActivity.class));
            kit.findViewById(R.id.startFree).performClick();
            // The activity is built from the intent the kit started, and setup() takes it through
            // creation to resumed.
            pages = Robolectric.buildActivity(UpgradeNewPremiumActivity.class,
                    AppEntry.nextStarted(kit, UpgradeNewPremiumActivity.class)).setup();
            assertEquals("Premium, $40.00 a year", text(pages.get(), R.id.yeartext));
            // recreate() rebuilds the activity as a rotation would, and the looper is drained so
            // the new instance finishes loading.
            pages.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Premium, $40.00 a year", text(pages.get(), R.id.yeartext));
            assertEquals("Premium, $10.00 a month", text(pages.get(), R.id.monthtext));
        } finally {
            // The screen is taken down in lifecycle order: pause, then stop, then destroy.
            if (pages != null) pages.pause().stop().destroy();
            synchronized (settings) {
                // The added keys are removed so later tests on the same default server see the
                // settings without them.
                settings.remove("Premium-Last-Chance-Override");
                settings.remove("secondTab");
            }
        }
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * screen has no such view.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Searches the view tree depth-first in child order and returns the first WebView it meets, or
     * null if the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
