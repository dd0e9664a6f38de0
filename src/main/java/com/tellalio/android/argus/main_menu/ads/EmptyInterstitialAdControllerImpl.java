/*
 * Does nothing when ads are off: it shows nothing, never runs the given runnable, never asks to
 * show, and reports 0 ms since last shown.
 */
package com.tellalio.android.argus.main_menu.ads;

public class EmptyInterstitialAdControllerImpl implements InterstitialAdController {

    @Override
    public void onDestroy() {

    }

    @Override
    public void showInterstitialAnd(Runnable runnable) {

    }

    @Override
    public boolean shouldShowInterstitial() {
        return false;
    }

    @Override
    public long getSinceLastInterstitialShown() {
        return 0;
    }
}
