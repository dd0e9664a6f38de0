/*
 * Attaches nextBtn and nextBtnView of HRFutureMeasurementActivity by id from a root view, which
 * defaults to the window's decor view. A missing or wrongly typed view raises an exception naming
 * the field. unbind clears both fields, and a second unbind throws IllegalStateException.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.view.XMLTypefaceTextView;
import com.cyvoria.glucosebuddyfree.R;

public class HRFutureMeasurementActivity_ViewBinding implements Unbinder {
  private HRFutureMeasurementActivity target;

  public HRFutureMeasurementActivity_ViewBinding(HRFutureMeasurementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HRFutureMeasurementActivity_ViewBinding(HRFutureMeasurementActivity target, View source) {
    this.target = target;

    target.nextBtn = Utils.findRequiredViewAsType(source, R.id.nextbtn, "field 'nextBtn'", XMLTypefaceTextView.class);
    target.nextBtnView = Utils.findRequiredViewAsType(source, R.id.nextBtnView, "field 'nextBtnView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    HRFutureMeasurementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nextBtn = null;
    target.nextBtnView = null;
  }
}
