package com.tellalio.android.argus;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.LooperAwareObservable;

/**
 * Drives a "go premium" button: it shows while the user is not premium, and a tap opens the
 * premium purchase screen. The status is followed between onResume and onPause.
 */
public class GoPremiumPresenter implements PremiumStatusHandler.PremiumWatcher {

    private Context context;
    private View goPremiumView;
    /** A premium user's button is removed from the layout (GONE) rather than only hidden. */
    private final boolean hideWhenPremium;
    /** Where the purchase screen was opened from, handed to it as its entry type; may be null. */
    private final String entryType;

    public GoPremiumPresenter(Context context, View goPremiumView) {
        this(context, goPremiumView, true);
    }

    public GoPremiumPresenter(Context context, View goPremiumView, boolean hideWhenPremium) {
        this(context, goPremiumView, hideWhenPremium, null);
    }

    public GoPremiumPresenter(Context context, View goPremiumView, boolean hideWhenPremium, String entryType) {
        this.context = context;
        this.goPremiumView = goPremiumView;
        this.hideWhenPremium = hideWhenPremium;
        this.entryType = entryType;
        if (goPremiumView != null) {
            goPremiumView.setOnClickListener(v -> openPremiumScreen());
        }
    }

    private void openPremiumScreen() {
        if (context == null) {
            return;
        }
        if (entryType != null && context instanceof Activity) {
            PremiumPurchaseActivity.startActivityForResult((Activity) context, entryType);
        } else {
            PremiumPurchaseActivity.start(context);
        }
    }

    public void onResume() {
        PremiumStatusHandler.addPremiumObserver(this);
    }

    public void onPause() {
        PremiumStatusHandler.removePremiumObserver(this);
    }

    public void onDestroy() {
        PremiumStatusHandler.removePremiumObserver(this);
        context = null;
        goPremiumView = null;
    }

    @Override
    public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus status) {
        if (goPremiumView == null) {
            return;
        }
        if (PremiumStatus.isPremium(status)) {
            goPremiumView.setVisibility(hideWhenPremium ? View.GONE : View.INVISIBLE);
        } else {
            goPremiumView.setVisibility(View.VISIBLE);
        }
    }
}
