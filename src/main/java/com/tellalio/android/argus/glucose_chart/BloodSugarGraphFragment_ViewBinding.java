/*
 * Binds the glucose chart fragment's chart, title and month label to views found by id under the
 * given root view. unbind nulls those fields and throws if called a second time.
 */
package com.tellalio.android.argus.glucose_chart;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.github.mikephil.charting.charts.CombinedChart;

public class BloodSugarGraphFragment_ViewBinding implements Unbinder {
  private BloodSugarGraphFragment target;

  /**
   * Each lookup fails if the id is missing or the view has the wrong type. The source is the
   * fragment's own inflated view.
   */
  public BloodSugarGraphFragment_ViewBinding(BloodSugarGraphFragment target, View source) {
    this.target = target;

    target.glucoseChart = Utils.findRequiredViewAsType(source, R.id.scatter_chart, "field 'glucoseChart'", CombinedChart.class);
    target.bloodSugarTitle = Utils.findRequiredViewAsType(source, R.id.blood_sugar_char_title, "field 'bloodSugarTitle'", TextView.class);
    target.currentMonth = Utils.findRequiredViewAsType(source, R.id.current_month, "field 'currentMonth'", TextView.class);
  }

  @Override
  public void unbind() {
    BloodSugarGraphFragment target = this.target;
    // The target is cleared first, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.glucoseChart = null;
    target.bloodSugarTitle = null;
    target.currentMonth = null;
  }
}
