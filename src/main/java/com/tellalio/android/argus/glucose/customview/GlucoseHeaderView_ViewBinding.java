/*
 * Binds GlucoseHeaderView's a1cCalculated, headerViewLayout and goPremium fields to views found by
 * id in source. unbind nulls the fields and then the target, and it throws if the bindings were
 * already cleared.
 */
package com.tellalio.android.argus.glucose.customview;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class GlucoseHeaderView_ViewBinding<T extends GlucoseHeaderView> implements Unbinder {
  protected T target;

  @UiThread
  public GlucoseHeaderView_ViewBinding(T target, View source) {
    this.target = target;

    target.a1cCalculated = Utils.findRequiredViewAsType(source, R.id.header_est_aic, "field 'a1cCalculated'", TextView.class);
    target.headerViewLayout = Utils.findRequiredViewAsType(source, R.id.headerViewLayout, "field 'headerViewLayout'", RelativeLayout.class);
    // goPremium is looked up without a type check or cast, so it can be any View subclass.
    target.goPremium = Utils.findRequiredView(source, R.id.image_go_premium, "field 'goPremium'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.a1cCalculated = null;
    target.headerViewLayout = null;
    target.goPremium = null;

    this.target = null;
  }
}
