package com.tellalio.android.argus.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.glucose.GlucoseFragment;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Glucose tab's "go premium" badge opens the premium screen; the billing client finds no store,
 * so no offers are loaded and the user stays free.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumPurchaseTest {

    @org.junit.After
    public void closeScreens() {
        AppEntry.closeScreens();
    }
    @Test
    public void purchaseEndsUnpaidWithTheAppsMessage() throws Exception {
        AppEntry.signIn("premium" + System.nanoTime() + "@example.com");
        MainActivity main = AppEntry.mainScreen();
        shadowOf(Looper.getMainLooper()).idle();
        GlucoseFragment glucose = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GlucoseFragment) glucose = (GlucoseFragment) fragment;
        }
        assertNotNull(glucose);
        View goPremium = glucose.requireView().findViewById(R.id.image_go_premium);
        assertEquals(View.VISIBLE, goPremium.getVisibility());
        goPremium.performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiumPurchaseActivity.class.getName(), opened.getComponent().getClassName());
        PremiumPurchaseActivity premium =
                Robolectric.buildActivity(PremiumPurchaseActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The billing client finds no store: no offers arrive, so the page is never loaded.
        WebView page = findWebView(premium.getWindow().getDecorView());
        assertNotNull(page);
        assertNull(shadowOf(page).getLastLoadedUrl());
        assertFalse(PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus()));
    }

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
