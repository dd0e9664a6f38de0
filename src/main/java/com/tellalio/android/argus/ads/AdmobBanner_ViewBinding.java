/*
 * ButterKnife binding that fills AdmobBanner's adView from the source view by id. The lookup is
 * optional, so the field may stay null. unbind nulls the field, and a second call throws
 * IllegalStateException.
 */
package com.tellalio.android.argus.ads;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.google.android.gms.ads.AdView;

public final class AdmobBanner_ViewBinding implements Unbinder {
  private AdmobBanner target;

  public AdmobBanner_ViewBinding(AdmobBanner target) {
    // The banner view itself is searched when no separate source is given.
    this(target, target);
  }

  public AdmobBanner_ViewBinding(AdmobBanner target, View source) {
    this.target = target;

    target.adView = Utils.findOptionalViewAsType(source, R.id.ad_view_banner, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    AdmobBanner target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adView = null;
  }
}
