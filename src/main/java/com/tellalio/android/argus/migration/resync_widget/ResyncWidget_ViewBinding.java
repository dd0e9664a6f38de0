/*
 * Assigns ResyncWidget's two button fields from views found by id and clears them on unbind, which
 * may run only once.
 */
package com.tellalio.android.argus.migration.resync_widget;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class ResyncWidget_ViewBinding implements Unbinder {
  private ResyncWidget target;

  @UiThread
  public ResyncWidget_ViewBinding(ResyncWidget target) {
    // The widget itself serves as the lookup root for both ids.
    this(target, target);
  }

  @UiThread
  public ResyncWidget_ViewBinding(ResyncWidget target, View source) {
    this.target = target;

    // A missing id under source throws instead of leaving the field null.
    target.syncButton = Utils.findRequiredView(source, R.id.sync_widget_sync_button, "field 'syncButton'");
    target.closeButton = Utils.findRequiredView(source, R.id.sync_widget_hide_button, "field 'closeButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ResyncWidget target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.syncButton = null;
    target.closeButton = null;
  }
}
