package com.tellalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.clevertap.android.sdk.CleverTapAPI;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/**
 * The More tab's provider-code entry (shown when the app's settings enable it) opens the code screen; the stand-in holds no codes, so a
 * typed code, or none, is refused and the app shows its own "invalid code" message; premium stays off.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderCodeRedeemTest {

    @Test
    public void typedCodeIsRefusedWithTheAppsMessage() throws Exception {
        AppEntry.signIn("code" + System.nanoTime() + "@example.com");
        // The app's remote settings turn the provider-code entry on.
        ObjectNode settings = BackendServer.startDefault().store().appSettings;
        synchronized (settings) {
            settings.putObject("provider-code-enabled").putObject("value").put("enabled", true);
        }
        try {
            redeem();
        } finally {
            synchronized (settings) {
                settings.putObject("provider-code-enabled").putObject("value").put("enabled", false);
            }
            AppEntry.closeScreens();
        }
    }

    @Test
    public void aSecondRedeemedCodeJoinsTheFirstInTheAnalyticsProfile() throws Exception {
        // The stand-in redeems no code, so the redeemed codes are logged as the code screen logs them.
        CleverTapEventsLogger logger = new CleverTapEventsLogger();
        CleverTapAPI analytics = CleverTapAPI.getDefaultInstance(RuntimeEnvironment.getApplication());
        String first = "FIRST" + System.nanoTime();
        logger.logProviderCodeUsedEvent(first);
        assertTrue(AppEntry.waitFor(() -> String.valueOf(analytics.getProperty(CleverTapEventsLogger.KEY_CODE_USED)).endsWith(first), 10000));
        String codes = String.valueOf(analytics.getProperty(CleverTapEventsLogger.KEY_CODE_USED));
        logger.logProviderCodeUsedEvent("SECOND");
        assertTrue(AppEntry.waitFor(() -> (codes + ", SECOND").equals(analytics.getProperty(CleverTapEventsLogger.KEY_CODE_USED)), 10000));
    }

    private void redeem() throws Exception {
        MainActivity main = AppEntry.mainScreen();
        ProviderCodeSetUpActivity screen = (ProviderCodeSetUpActivity) AppEntry.open(
                AppEntry.moreTabRow(main, main.getString(R.string.referral_text)));

        refused(screen, ""); // nothing typed: refused like any code the stand-in doesn't hold
        refused(screen, "FREEYEAR");
        assertTrue(!com.tellalio.android.argus.api.model.PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus()));
    }

    private static void refused(ProviderCodeSetUpActivity screen, String code) throws Exception {
        ((EditText) screen.findViewById(R.id.editText)).setText(code);
        screen.findViewById(R.id.redeemButton).performClick();

        AlertDialog failure = null;
        for (int i = 0; i < 50 && failure == null; i++) {
            TimeUnit.MILLISECONDS.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                    && ShadowDialog.getLatestDialog().isShowing()) {
                failure = (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        assertTrue(failure != null && failure.isShowing());
        assertEquals("Error\n" + screen.getString(R.string.invalid_promo_code),
                shadowOf(failure).getTitle().toString());
        failure.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Cancel: the code screen stays
    }
}
