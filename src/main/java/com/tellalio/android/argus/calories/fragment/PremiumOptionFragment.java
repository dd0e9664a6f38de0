/*
 * Base fragment that follows the user's premium status while it is resumed. On resume it
 * subscribes to PremiumStatusHandler unless the cached status is a premium one that has not yet
 * expired, and on pause it unsubscribes. update caches the premium flag and expiry time, which
 * subclasses read through isPremium.
 */
package com.tellalio.android.argus.calories.fragment;

import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.utils.LooperAwareObservable;

import java.util.Date;

public  abstract class PremiumOptionFragment  extends BaseFragment implements PremiumStatusHandler.PremiumWatcher {
    private static final String LOG_TAG = "PremiumOptionFragment";
    private boolean isPremium = false;
    private Long expiryTime;

    public PremiumOptionFragment() {
    }

    public boolean isPremium() {
        return isPremium;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkForPremium();
    }

    @Override
    public void onPause() {
        // Pairs with the subscription made in onResume, so no update arrives while the fragment is
        // paused.
        PremiumStatusHandler.removePremiumObserver(this);
        super.onPause();
    }

    private void checkForPremium() {
        // Subscribing is skipped only when premium is cached with an expiry time still in the
        // future; a non-premium status or a premium status with no expiry always subscribes again.
        if (!isPremium || expiryTime == null || expiryTime <= new Date().getTime()) {
            PremiumStatusHandler.addPremiumObserver(this);
        }
    }

    @Override
    public void update(LooperAwareObservable<PremiumStatus> premiumStatusLooperAwareObservable, PremiumStatus premiumStatus) {
        isPremium = PremiumStatus.isPremium(premiumStatus);

        if (isPremium && premiumStatus != null) {
            Date expiryDate = premiumStatus.getExpirationDate();
            // expiryTime stays null when premium has no expiration date, which makes the next
            // resume subscribe again.
            expiryTime = (expiryDate != null) ? expiryDate.getTime() : null;
        } else {
            expiryTime = null;
        }
    }
}
