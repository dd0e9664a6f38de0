/*
 * Connects the premium-screen activity's view fields to the views in a layout, and later clears
 * those fields. The constructor looks up each view by resource id inside the source view and
 * stores it in the matching field of the target. Unbind nulls the same fields and then drops the
 * target reference, so each binding can be undone only once.
 */
package com.tellalio.android.argus.reports;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class PremiumScreenActivity_ViewBinding<T extends PremiumScreenActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PremiumScreenActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws if the id is absent or the view is not of the given
    // class, and the quoted field name appears in that error; field names such as yeartlyText2
    // must match the activity's fields exactly.
    target.yearlyText = Utils.findRequiredViewAsType(source, R.id.yearlytext, "field 'yearlyText'", TextView.class);
    target.yeartlyText2 = Utils.findRequiredViewAsType(source, R.id.yearlytext2, "field 'yeartlyText2'", TextView.class);
    target.monthlyText = Utils.findRequiredViewAsType(source, R.id.monthtext, "field 'monthlyText'", TextView.class);
    target.monthlyText2 = Utils.findRequiredViewAsType(source, R.id.monthtext2, "field 'monthlyText2'", TextView.class);
    target.premiumViewMonthly = Utils.findRequiredViewAsType(source, R.id.premiumViewMonthly, "field 'premiumViewMonthly'", RelativeLayout.class);
    target.yearlyview = Utils.findRequiredViewAsType(source, R.id.yearlyview, "field 'yearlyview'", RelativeLayout.class);
    target.monthlyView = Utils.findRequiredViewAsType(source, R.id.monthlyView, "field 'monthlyView'", RelativeLayout.class);
    target.premiumText = Utils.findRequiredViewAsType(source, R.id.getpremiumtext, "field 'premiumText'", TextView.class);
    target.imageview = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'imageview'", ImageView.class);
    target.pagerIndicatorView = Utils.findRequiredViewAsType(source, R.id.pagerIndicatorView, "field 'pagerIndicatorView'", LinearLayout.class);
    target.premiumView = Utils.findRequiredViewAsType(source, R.id.getPremiumView, "field 'premiumView'", RelativeLayout.class);
    target.crossview = Utils.findRequiredViewAsType(source, R.id.cross, "field 'crossview'", CenteredCustomFontView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, because the last step clears it; a second call fails
    // here instead of passing unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Each field set in the constructor is nulled here so the activity stops holding views after
    // unbinding; adding a binding above needs a matching line below.
    target.yearlyText = null;
    target.yeartlyText2 = null;
    target.monthlyText = null;
    target.monthlyText2 = null;
    target.premiumViewMonthly = null;
    target.yearlyview = null;
    target.monthlyView = null;
    target.premiumText = null;
    target.imageview = null;
    target.pagerIndicatorView = null;
    target.premiumView = null;
    target.crossview = null;

    this.target = null;
  }
}
