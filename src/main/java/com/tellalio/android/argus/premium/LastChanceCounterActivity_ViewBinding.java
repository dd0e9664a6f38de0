/*
 * Connects an activity's view fields to the views in a layout tree, and undoes that connection
 * later. The constructor looks up each required view by id, casts it to the expected widget type
 * and stores it on the target. It then attaches a click listener to the redeem view that calls the
 * target's redeemClick. unbind clears every assigned field and the listener, and may only run
 * once.
 */
package com.tellalio.android.argus.premium;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class LastChanceCounterActivity_ViewBinding<T extends LastChanceCounterActivity> implements Unbinder {
    protected T target;

    /**
     * Kept only so unbind can detach the click listener from the same view it was attached to.
     */
    private View redeemUserView;

    @UiThread
    public LastChanceCounterActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the quoted field, if the id is absent or the view
        // has another type, so a layout mismatch fails here instead of as a later null.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
        target.desc = Utils.findRequiredViewAsType(source, R.id.description, "field 'desc'", TextView.class);
        target.premiumBtnTxt = Utils.findRequiredViewAsType(source, R.id.premiumbtntxt, "field 'premiumBtnTxt'", TextView.class);
        target.counterView = Utils.findRequiredViewAsType(source, R.id.counterView, "field 'counterView'", TextView.class);
        // The id counterView2 fills the fadeOutView field, so the two names differ and must be
        // kept in step when editing the layout.
        target.fadeOutView = Utils.findRequiredViewAsType(source, R.id.counterView2, "field 'fadeOutView'", TextView.class);
        target.innerView = Utils.findRequiredViewAsType(source, R.id.innerView, "field 'innerView'", LinearLayout.class);
        target.mainView = Utils.findRequiredViewAsType(source, R.id.mainView, "field 'mainView'", ImageView.class);
        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", RelativeLayout.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.backgroundScroll, "field 'scrollView'", ScrollView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.redeemUser, "method 'redeemClick'");
        redeemUserView = view;
        // The debouncing listener drops rapid repeat taps, so redeemClick is not called several
        // times in a burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0)
            {
                target.redeemClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.title = null;
        target.subtitle = null;
        target.desc = null;
        target.premiumBtnTxt = null;
        target.counterView = null;
        target.fadeOutView = null;
        target.innerView = null;
        target.mainView = null;
        target.mainLayout = null;
        target.scrollView = null;

        // Removing the listener drops the anonymous listener's reference to target, so the view no
        // longer keeps the activity reachable.
        redeemUserView.setOnClickListener(null);
        redeemUserView = null;

        // Cleared last, so the null check above catches any later call.
        this.target = null;
    }
}
