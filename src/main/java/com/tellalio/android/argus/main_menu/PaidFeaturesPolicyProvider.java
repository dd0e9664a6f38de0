package com.tellalio.android.argus.main_menu;

import android.content.Context;

import com.tellalio.android.argus.R;

/**
 * Says what the installed build allows: the free build (R.bool.isFree) is not the paid version and
 * shows ads.
 */
public final class PaidFeaturesPolicyProvider {

    private final boolean paidVersion;

    private PaidFeaturesPolicyProvider(boolean paidVersion) {
        this.paidVersion = paidVersion;
    }

    public static PaidFeaturesPolicyProvider from(Context context) {
        return new PaidFeaturesPolicyProvider(!context.getResources().getBoolean(R.bool.isFree));
    }

    public boolean isPaidVersion() {
        return paidVersion;
    }

    public boolean shouldShowAds() {
        return !paidVersion;
    }
}
