/*
 * Assigns completeLater, chooseProgram and bottomlayout of InstantHeartRateSetUpActivity from
 * views found by id under a root view, which defaults to the window's decor view. A lookup throws,
 * naming the field, if a view is absent or of another type. unbind nulls the target before the
 * fields, so a repeated unbind throws IllegalStateException.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class InstantHeartRateSetUpActivity_ViewBinding implements Unbinder {
  private InstantHeartRateSetUpActivity target;

  public InstantHeartRateSetUpActivity_ViewBinding(InstantHeartRateSetUpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InstantHeartRateSetUpActivity_ViewBinding(InstantHeartRateSetUpActivity target,
      View source) {
    this.target = target;

    target.completeLater = Utils.findRequiredViewAsType(source, R.id.complete_later, "field 'completeLater'", TextView.class);
    target.chooseProgram = Utils.findRequiredViewAsType(source, R.id.choose_program, "field 'chooseProgram'", TextView.class);
    target.bottomlayout = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.bottomlayout, "field 'bottomlayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    InstantHeartRateSetUpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.completeLater = null;
    target.chooseProgram = null;
    target.bottomlayout = null;
  }
}
