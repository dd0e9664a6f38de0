/*
 * Binds startMeasurement and startMeasurementView of IHRWelcomeScreenActivity by id under a root
 * view, which defaults to the window's decor view. A lookup fails with an exception naming the
 * field if the view is missing or has the wrong type. unbind nulls the target first, so calling it
 * twice throws IllegalStateException.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public class IHRWelcomeScreenActivity_ViewBinding implements Unbinder {
  private IHRWelcomeScreenActivity target;

  public IHRWelcomeScreenActivity_ViewBinding(IHRWelcomeScreenActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public IHRWelcomeScreenActivity_ViewBinding(IHRWelcomeScreenActivity target, View source) {
    this.target = target;

    target.startMeasurement = Utils.findRequiredViewAsType(source, R.id.start_measurement, "field 'startMeasurement'", XMLTypefaceTextView.class);
    target.startMeasurementView = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.startMeasurementView, "field 'startMeasurementView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    IHRWelcomeScreenActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startMeasurement = null;
    target.startMeasurementView = null;
  }
}
