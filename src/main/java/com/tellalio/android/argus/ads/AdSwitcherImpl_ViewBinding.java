/*
 * ButterKnife binding that assigns AdSwitcherImpl's in-house and AdMob banner fields from a source
 * view by id. It uses optional lookups, so a missing view leaves its field null. unbind clears
 * both fields and may run only once.
 */
package com.tellalio.android.argus.ads;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public final class AdSwitcherImpl_ViewBinding implements Unbinder {
  private AdSwitcherImpl target;

  public AdSwitcherImpl_ViewBinding(AdSwitcherImpl target) {
    // With one argument the target view is also where the lookups search.
    this(target, target);
  }

  public AdSwitcherImpl_ViewBinding(AdSwitcherImpl target, View source) {
    this.target = target;

    target.inhouseAdBanner = Utils.findOptionalViewAsType(source, R.id.inhouse_banner, "field 'inhouseAdBanner'", InhouseAdBanner.class);
    target.admobBanner = Utils.findOptionalViewAsType(source, R.id.admob_banner, "field 'admobBanner'", AdmobBanner.class);
  }

  @Override
  public void unbind() {
    AdSwitcherImpl target = this.target;
    // A second unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inhouseAdBanner = null;
    target.admobBanner = null;
  }
}
