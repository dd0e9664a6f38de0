/*
 * Loads a Google Mobile Ads interstitial when constructed and shows it through
 * showInterstitialAnd, running the caller's runnable when the ad is dismissed, fails to show or
 * stays open past a 30 second timeout, or at once when no ad is loaded. shouldShowInterstitial
 * allows a show only when an ad is loaded, more than the configured minutes have passed since the
 * last show, and the paid-features policy allows ads. The last-show time is kept in
 * SharedPreferences, so the spacing holds across restarts. mContext and isDestroyed are inherited,
 * and each shown ad is replaced by loading a new one on dismissal.
 */
package com.tellalio.android.argus.main_menu.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.tellalio.android.argus.main_menu.BasicInterstitialAdController;
import com.tellalio.android.argus.main_menu.PaidFeaturesPolicyProvider;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.concurrent.atomic.AtomicReference;

public final class InterstitialAdControllerImpl extends BasicInterstitialAdController implements InterstitialAdController {
    private static final String LOG_TAG = "InterstitialAdControllerImpl";
    private int mShowDelay;
    private InterstitialAd mInterstitialAd;
    private final SharedPreferences mSharedPreferences;
    /**
     * Created without a Looper, so it binds to the looper of the thread that builds the
     * controller.
     */
    private Handler delayHandler = new Handler();
    private static final Runnable DO_NOTHING = () -> {
    };
    /**
     * 30 * 1000 = 30000 ms.
     */
    private static final long DEFAULT_AD_TIMEOUT = 30 * 1000;

    InterstitialAdControllerImpl(@NonNull Context context, @StringRes int adUnitIdRes, String prefsName, int showDelay) {
        super(context);
        mShowDelay = showDelay;
        mSharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // Loading starts at once; until it finishes, mInterstitialAd is null and
        // showInterstitialAnd runs the runnable immediately.
        loadNewInterstitialAd(context, context.getString(adUnitIdRes));
    }

    private void loadNewInterstitialAd(Context context, String adUnitId) {
        InterstitialAd.load(context, adUnitId,
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.d(LOG_TAG, "Interstitial ad loaded.");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load leaves no ad, so shouldShowInterstitial returns false
                        // until a later load succeeds.
                        mInterstitialAd = null;
                        Log.d(LOG_TAG, "Failed to load interstitial ad: " + loadAdError.getMessage());
                    }
                });
    }

    /**
     * Shows the Interstitial and executes the runnable passed in either when the interstitial is not ready
     * (in which case it is executed immediately), or when the Interstitial is shown, and is first
     * closed, fails to be displayed or the display timeout passes
     *
     * @param runnable: Runnable to run afterwards
     */
    @Override
    public void showInterstitialAnd(Runnable runnable) {
        if (isDestroyed) {
            return;
        }

        // Held in an AtomicReference so a path that has already run the callback can swap in
        // DO_NOTHING, keeping a later path from running it again.
        final AtomicReference<Runnable> callbackRef = new AtomicReference<>(
                runnable != null ? runnable : DO_NOTHING);

        if (mInterstitialAd != null) {
            // kept for reloading, as mInterstitialAd is cleared once the ad is shown
            final String adUnitId = mInterstitialAd.getAdUnitId();
            mInterstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d(LOG_TAG, "Ad was dismissed.");
                            // After onDestroy clears the context, a dismissal neither reloads an
                            // ad nor runs the callback.
                            if (mContext == null) {
                                return;
                            }
                            loadNewInterstitialAd(mContext, adUnitId);
                            // Cancels the pending timeout so the callback does not run a second
                            // time after a dismissal.
                            delayHandler.removeCallbacksAndMessages(null);
                            callbackRef.get().run();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.d(LOG_TAG, "Ad failed to show.");
                            callbackRef.get().run();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d(LOG_TAG, "Ad showed fullscreen content.");

                            // The shown ad is dropped; a new one is loaded on dismissal.
                            mInterstitialAd = null;

                            // handler that calls the runnable if there was no dismiss callback
                            // (ad wasn't closed) after the timeout
                            delayHandler.postDelayed(() -> {
                                callbackRef.get().run();
                                callbackRef.set(DO_NOTHING);
                            }, DEFAULT_AD_TIMEOUT);
                        }
                    }
            );
            // mContext must be an Activity here, or the cast throws ClassCastException.
            mInterstitialAd.show((Activity) mContext);
            // Stored right after show is called, before any display callback, so a failed display
            // still counts as shown.
            rememberItWasShown();
        } else {
            Log.d(LOG_TAG, "Interstitial ad not loaded.");
            callbackRef.get().run();
            callbackRef.set(DO_NOTHING);
        }
    }

    @Override
    public boolean shouldShowInterstitial() {
        if (isDestroyed) {
            return false;
        }

        // Show delay is in minutes: a delay of 3 gives 3 * 60 * 1000 = 180000 ms.
        int delayMillis = mShowDelay * 60 * 1000;

        boolean load = mInterstitialAd != null && (mInterstitialAd.getAdUnitId() != null);

        // For example, with a 3 minute delay and an ad loaded, 200000 ms since the last show
        // returns true only if the policy still allows ads, while 100000 ms returns false.
        return load && getSinceLastInterstitialShown() > delayMillis && PaidFeaturesPolicyProvider.from(mContext).shouldShowAds();
    }

    @Override
    public long getSinceLastInterstitialShown() {
        return System.currentTimeMillis() - getInterstitialLastShown();
    }

    private void rememberItWasShown() {
        long currentTimeMillis = System.currentTimeMillis();
        // apply() writes the preference asynchronously, but the in-memory value is visible to the
        // next read at once.
        mSharedPreferences.edit()
                .putLong("InterstitialLastShown", currentTimeMillis)
                .apply();
    }


    private long getInterstitialLastShown() {
        return super.getInterstitialLastShown(mSharedPreferences);
    }

    @Override
    public void onDestroy() {
        if (mInterstitialAd != null) {
            // Detaching the callback stops a later dismissal or failure from reaching this
            // controller or running the caller's runnable.
            mInterstitialAd.setFullScreenContentCallback(null);
            mInterstitialAd = null;
        }

        delayHandler.removeCallbacksAndMessages(null);
        mContext = null;
    }

}
