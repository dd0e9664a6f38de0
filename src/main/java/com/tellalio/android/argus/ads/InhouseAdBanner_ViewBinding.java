/*
 * ButterKnife binding for InhouseAdBanner, created when its init calls ButterKnife.bind with the
 * inflated layout as the source. It assigns the pager and page indicator through required lookups,
 * which throw if either id is missing from the source or has a different type. unbind clears both
 * fields, and a second call throws IllegalStateException.
 */
package com.tellalio.android.argus.ads;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.viewpagerindicator.CirclePageIndicator;
import com.tellalio.android.instantheartrate.CustomViewPager;

public class InhouseAdBanner_ViewBinding implements Unbinder {
  private InhouseAdBanner target;

  public InhouseAdBanner_ViewBinding(InhouseAdBanner target) {
    // With one argument the banner itself is the search root, which differs from init, where the
    // inflated child layout is the source.
    this(target, target);
  }

  public InhouseAdBanner_ViewBinding(InhouseAdBanner target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.inhouse_ad_pager, "field 'pager'", CustomViewPager.class);
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.inhouse_ad_page_indicator, "field 'pageIndicator'", CirclePageIndicator.class);
  }

  @Override
  public void unbind() {
    InhouseAdBanner target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.pageIndicator = null;
  }
}
