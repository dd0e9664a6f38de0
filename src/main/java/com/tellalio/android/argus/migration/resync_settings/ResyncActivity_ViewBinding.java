/*
 * Wires the four ResyncActivity fields to their layout views by id and clears them again on
 * unbind.
 */
package com.tellalio.android.argus.migration.resync_settings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class ResyncActivity_ViewBinding implements Unbinder {
  private ResyncActivity target;

  @UiThread
  public ResyncActivity_ViewBinding(ResyncActivity target) {
    // Without an explicit root, ids are looked up under the activity window's decor view, so
    // setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResyncActivity_ViewBinding(ResyncActivity target, View source) {
    this.target = target;

    // findRequiredView throws if the id is absent from source; the quoted name only appears in
    // that error message.
    target.resyncAction = Utils.findRequiredView(source, R.id.resync_settings_action, "field 'resyncAction'");
    target.materialProgressBar = Utils.findRequiredView(source, R.id.materialProgressBar, "field 'materialProgressBar'");
    target.status = Utils.findRequiredViewAsType(source, R.id.resync_settings_status, "field 'status'", TextView.class);
    target.finishButton = Utils.findRequiredView(source, R.id.resync_settings_finish, "field 'finishButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ResyncActivity target = this.target;
    // unbind works once; a second call throws because target was set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.resyncAction = null;
    target.materialProgressBar = null;
    target.status = null;
    target.finishButton = null;
  }
}
