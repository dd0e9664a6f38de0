/*
 * Picks the interstitial controller from the paid-features policy: a no-op controller when ads
 * should not show, otherwise a live one built from the ad unit string resource, preferences file
 * name and show delay in minutes.
 */
package com.tellalio.android.argus.main_menu.ads;

import android.content.Context;

import androidx.annotation.StringRes;

import com.tellalio.android.argus.main_menu.PaidFeaturesPolicyProvider;

public class InterstitatialAdFactory {

    public static InterstitialAdController newInstance(Context context,
            @StringRes int adUnitIdRes, String prefsName, int showDelay) {
        if (!PaidFeaturesPolicyProvider.from(context).shouldShowAds()) {
            return new EmptyInterstitialAdControllerImpl();
        } else {
            return new InterstitialAdControllerImpl(context, adUnitIdRes, prefsName,
                    showDelay);
        }
    }
}
