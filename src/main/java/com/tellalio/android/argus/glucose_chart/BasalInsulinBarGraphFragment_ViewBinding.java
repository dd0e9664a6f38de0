/*
 * Looks up the fragment's four views by id in the given root view and stores them in its fields.
 * Utils.findRequiredViewAsType fails with an error naming the field if a view is missing or has
 * the wrong type. unbind nulls those fields and drops the fragment reference, and a second unbind
 * call throws IllegalStateException.
 */
package com.tellalio.android.argus.glucose_chart;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.github.mikephil.charting.charts.BarChart;

public class BasalInsulinBarGraphFragment_ViewBinding implements Unbinder {
  private BasalInsulinBarGraphFragment target;

  public BasalInsulinBarGraphFragment_ViewBinding(BasalInsulinBarGraphFragment target,
      View source) {
    this.target = target;

    target.mBarChart = Utils.findRequiredViewAsType(source, R.id.bar_chart, "field 'mBarChart'", BarChart.class);
    target.insulinText = Utils.findRequiredViewAsType(source, R.id.insulinText, "field 'insulinText'", TextView.class);
    target.averageValue = Utils.findRequiredViewAsType(source, R.id.averageWeekely, "field 'averageValue'", TextView.class);
    target.averageTextLabel = Utils.findRequiredViewAsType(source, R.id.averageTextLabel, "field 'averageTextLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    BasalInsulinBarGraphFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBarChart = null;
    target.insulinText = null;
    target.averageValue = null;
    target.averageTextLabel = null;
  }
}
