/*
 * Looks up the banner's three child views by id under a source view and assigns them to the
 * target's fields. unbind nulls those fields and can run only once.
 */
package com.tellalio.android.argus.calories.banner;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class PremiumBannerView_ViewBinding implements Unbinder {
  private PremiumBannerView target;

  public PremiumBannerView_ViewBinding(PremiumBannerView target) {
    // The target itself serves as the root searched for the ids.
    this(target, target);
  }

  public PremiumBannerView_ViewBinding(PremiumBannerView target, View source) {
    this.target = target;

    // Fails with an error naming the field if the id is missing or the view is not of the
    // requested type.
    target.bannerView = Utils.findRequiredViewAsType(source, R.id.bannerView, "field 'bannerView'", RelativeLayout.class);
    target.bannerText = Utils.findRequiredViewAsType(source, R.id.premiummsg, "field 'bannerText'", TextView.class);
    target.premiumButtonText = Utils.findRequiredViewAsType(source, R.id.go_premium_btn, "field 'premiumButtonText'", Button.class);
  }

  @Override
  public void unbind() {
    PremiumBannerView target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so any later unbind sees null and throws.
    this.target = null;

    target.bannerView = null;
    target.bannerText = null;
    target.premiumButtonText = null;
  }
}
