/*
 * Assigns each of PremiumScreenActivity's bound view fields from a root view by id, and clears
 * them all on unbind. ButterKnife.bind(this) in the activity leads here, with the window's decor
 * view as root.
 */
package com.tellalio.android.argus.premium;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class PremiumScreenActivity_ViewBinding implements Unbinder {
  private PremiumScreenActivity target;

  public PremiumScreenActivity_ViewBinding(PremiumScreenActivity target) {
    // The decor view is the root of the whole window, so every view of the layout set by
    // setContentView is found under it; setContentView must therefore run first.
    this(target, target.getWindow().getDecorView());
  }

  public PremiumScreenActivity_ViewBinding(PremiumScreenActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field when the id is absent or the
    // view has another type, so layout mismatches surface at bind time.
    target.yearlyText = Utils.findRequiredViewAsType(source, R.id.yearlytext, "field 'yearlyText'", TextView.class);
    target.yeartlyText2 = Utils.findRequiredViewAsType(source, R.id.yearlytext2, "field 'yeartlyText2'", TextView.class);
    target.monthlyText = Utils.findRequiredViewAsType(source, R.id.monthtext, "field 'monthlyText'", TextView.class);
    target.monthlyText2 = Utils.findRequiredViewAsType(source, R.id.monthtext2, "field 'monthlyText2'", TextView.class);
    target.premiumViewMonthly = Utils.findRequiredViewAsType(source, R.id.premiumViewMonthly, "field 'premiumViewMonthly'", RelativeLayout.class);
    target.yearlyview = Utils.findRequiredViewAsType(source, R.id.yearlyview, "field 'yearlyview'", RelativeLayout.class);
    target.monthlyView = Utils.findRequiredViewAsType(source, R.id.monthlyView, "field 'monthlyView'", RelativeLayout.class);
    target.premiumText = Utils.findRequiredViewAsType(source, R.id.getpremiumtext, "field 'premiumText'", TextView.class);
    // These two ids come from a different R class than the rest, matching the activity's own
    // annotations.
    target.imageview = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.imageview, "field 'imageview'", ImageView.class);
    target.pagerIndicatorView = Utils.findRequiredViewAsType(source, R.id.pagerIndicatorView, "field 'pagerIndicatorView'", LinearLayout.class);
    target.premiumView = Utils.findRequiredViewAsType(source, R.id.getPremiumView, "field 'premiumView'", RelativeLayout.class);
    target.crossview = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.cross, "field 'crossview'", CenteredCustomFontView.class);
  }

  @Override
  public void unbind() {
    PremiumScreenActivity target = this.target;
    // A second unbind throws; target is cleared first, so the binding keeps no reference
    // afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field, so code running after unbind sees null rather than stale views.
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
  }
}
