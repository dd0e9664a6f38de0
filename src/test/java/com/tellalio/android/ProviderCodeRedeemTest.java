package com.tellalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.AppEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/**
 * The More tab's provider-code entry opens the code screen; the stand-in holds no codes, so a
 * typed code is refused and the app shows its own "invalid code" message; premium stays off.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderCodeRedeemTest {

    @Test
    public void typedCodeIsRefusedWithTheAppsMessage() throws Exception {
        AppEntry.signIn("code" + System.nanoTime() + "@example.com");
        AppEntry.prepareDevice(RuntimeEnvironment.getApplication());
        Activity more = Robolectric.buildActivity(Activity.class).setup().get();
        ProviderCodeSetUpActivity.Companion.start(more, true); // what the More tab's referral entry does
        Intent opened = shadowOf(more).getNextStartedActivity();
        ProviderCodeSetUpActivity screen =
                Robolectric.buildActivity(ProviderCodeSetUpActivity.class, opened).setup().get();

        ((EditText) screen.findViewById(R.id.editText)).setText("FREEYEAR");
        screen.findViewById(R.id.redeemButton).performClick();

        AlertDialog failure = null;
        for (int i = 0; i < 50 && failure == null; i++) {
            TimeUnit.MILLISECONDS.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)) {
                failure = (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        assertTrue(failure != null && failure.isShowing());
        assertEquals("Error\n" + screen.getString(R.string.invalid_promo_code),
                shadowOf(failure).getTitle().toString());
        assertTrue(!com.tellalio.android.argus.api.model.PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus()));
    }
}
