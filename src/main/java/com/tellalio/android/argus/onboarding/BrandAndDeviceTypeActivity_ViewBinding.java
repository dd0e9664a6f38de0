/*
 * Binds the six annotated views of BrandAndDeviceTypeActivity by id from a root view into its
 * protected fields, and unbind clears them again. Each binder instance can unbind only once.
 */
package com.tellalio.android.argus.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class BrandAndDeviceTypeActivity_ViewBinding implements Unbinder {
  private BrandAndDeviceTypeActivity target;

  public BrandAndDeviceTypeActivity_ViewBinding(BrandAndDeviceTypeActivity target) {
    // Uses the window's decor view as the root, so it has to run after setContentView, as the
    // ButterKnife.bind call in onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  public BrandAndDeviceTypeActivity_ViewBinding(BrandAndDeviceTypeActivity target, View source) {
    this.target = target;

    // The two layout ids and two text ids resolve through com.tellalio.android.argus.R, and the
    // last two through com.cyvoria.glucosebuddyfree.R, matching the activity's annotations. A
    // missing or wrongly typed view throws, naming the field.
    target.brandTypeLayout = Utils.findRequiredViewAsType(source, R.id.brandTypeLayout, "field 'brandTypeLayout'", RelativeLayout.class);
    target.deviceTypeLayout = Utils.findRequiredViewAsType(source, R.id.deviceTypeLayout, "field 'deviceTypeLayout'", RelativeLayout.class);
    target.selectBrand = Utils.findRequiredViewAsType(source, R.id.selectBrand, "field 'selectBrand'", TextView.class);
    target.selectDevice = Utils.findRequiredViewAsType(source, R.id.selectDevice, "field 'selectDevice'", TextView.class);
    target.bottomlayout = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.bottomlayout, "field 'bottomlayout'", LinearLayout.class);
    target.imageBackground = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.image_background, "field 'imageBackground'", ImageView.class);
  }

  @Override
  public void unbind() {
    BrandAndDeviceTypeActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.brandTypeLayout = null;
    target.deviceTypeLayout = null;
    target.selectBrand = null;
    target.selectDevice = null;
    target.bottomlayout = null;
    target.imageBackground = null;
  }
}
