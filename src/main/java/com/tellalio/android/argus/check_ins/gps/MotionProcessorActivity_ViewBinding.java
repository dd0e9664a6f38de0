/*
 * Fills MotionProcessorActivity's four bound view fields by id from the decor view or a given
 * root, and sets them back to null on unbind. Each view found must be present and, where a class
 * is given, of that type.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.SelectedFragmentEventPassingViewPager;
import com.google.android.material.tabs.TabLayout;

public class MotionProcessorActivity_ViewBinding implements Unbinder {
  private MotionProcessorActivity target;

  @UiThread
  public MotionProcessorActivity_ViewBinding(MotionProcessorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MotionProcessorActivity_ViewBinding(MotionProcessorActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException, naming the quoted field, when the id is
    // missing or the view has the wrong type.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.activity_main_view_pager, "field 'viewPager'", SelectedFragmentEventPassingViewPager.class);
    target.container = Utils.findRequiredView(source, com.karumi.dexter.R.id.container, "field 'container'");
    target.settingsButton = Utils.findRequiredViewAsType(source, R.id.activity_motion_processor_settings, "field 'settingsButton'", CenteredCustomFontView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.activity_motion_processor_tab_layout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MotionProcessorActivity target = this.target;
    // Unbinding works once; a second call throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.container = null;
    target.settingsButton = null;
    target.tabLayout = null;
  }
}
