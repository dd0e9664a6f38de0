/*
 * Wraps an action so it runs only for premium users. Each run fetches the current profile from the
 * supplier and does nothing when it is null. Otherwise it runs the wrapped action if the premium
 * status counts as premium, and opens the premium purchase screen if not.
 */
package com.tellalio.android.argus.fab;

import android.content.Context;

import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.Supplier;

public class PremiumOnClickAction implements Runnable {
    private final Supplier<UserProfile> profileSupplier;
    private final Context context;
    private final Runnable onPremiumAction;

    public PremiumOnClickAction(Supplier<UserProfile> profileSupplier, Context context, Runnable onPremiumAction) {
        this.profileSupplier = profileSupplier;
        this.context = context;
        this.onPremiumAction = onPremiumAction;
    }

    @Override
    public void run() {
        checkIfPremium( onPremiumAction, profileSupplier.get(), context );
    }


    private void checkIfPremium(Runnable action, UserProfile profile, Context context) {
        if (profile == null) return;
        // The status is read from UserProfile.Companion, not from the fetched profile, which here
        // only decides whether to go on.
        PremiumStatus premiumStatus = UserProfile.Companion.getPremiumStatus();
        if (PremiumStatus.isPremium(premiumStatus)) {
            action.run();
        } else {
            PremiumPurchaseActivity.start( context );
        }
    }
}
