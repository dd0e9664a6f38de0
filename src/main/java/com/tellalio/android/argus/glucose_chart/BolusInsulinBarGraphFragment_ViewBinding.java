package com.tellalio.android.argus.glucose_chart;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.github.mikephil.charting.charts.BarChart;

/**
 * Binds the fragment's four chart and text views by id. The constructor finds each view in source
 * with findRequiredViewAsType, which throws if the view is missing or of the wrong type, and
 * assigns it to the fragment's field. unbind nulls those fields and the stored target, so a second
 * call throws IllegalStateException. Nothing in this class calls unbind.
 */
public class BolusInsulinBarGraphFragment_ViewBinding implements Unbinder {
  private BolusInsulinBarGraphFragment target;

  @UiThread
  public BolusInsulinBarGraphFragment_ViewBinding(BolusInsulinBarGraphFragment target,
      View source) {
    this.target = target;

    target.mBarChart = Utils.findRequiredViewAsType(source, R.id.bar_chart, "field 'mBarChart'", BarChart.class);
    target.insulinText = Utils.findRequiredViewAsType(source, R.id.insulinText, "field 'insulinText'", TextView.class);
    target.averageValue = Utils.findRequiredViewAsType(source, R.id.averageWeekely, "field 'averageValue'", TextView.class);
    target.averageTextLabel = Utils.findRequiredViewAsType(source, R.id.averageTextLabel, "field 'averageTextLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BolusInsulinBarGraphFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBarChart = null;
    target.insulinText = null;
    target.averageValue = null;
    target.averageTextLabel = null;
  }
}
