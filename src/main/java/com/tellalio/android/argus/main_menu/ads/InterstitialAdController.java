package com.tellalio.android.argus.main_menu.ads;

/**
 * Implementations decide when an interstitial may show and report the milliseconds since the last
 * one was shown.
 */
public interface InterstitialAdController {

    void onDestroy();

    /**
     * Shows the Interstitial and executes the runnable passed in either when the interstitial is not ready
     * (in which case it is executed immediately), or when the Interstitial is shown, and is first
     * closed, fails to be displayed or the display timeout passes
     *
     * @param runnable: Runnable to run afterwards
     */
    void showInterstitialAnd(Runnable runnable);

    boolean shouldShowInterstitial();

    long getSinceLastInterstitialShown();
}
