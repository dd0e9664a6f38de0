/*
 * Binds six view fields of the fullscreen glucose activity to views found by id, and clears them
 * again on unbind. Either constructor stores the target and assigns every field; each lookup fails
 * if the id is missing, and all but the placeholder must also match the expected type. A binding
 * can be unbound only once.
 */
package com.tellalio.android.argus.glucose_chart;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

import hell.layouts.CheckablesGroup;

public class BloodSugarFullscreenActivity_ViewBinding implements Unbinder {
  private BloodSugarFullscreenActivity target;

  public BloodSugarFullscreenActivity_ViewBinding(BloodSugarFullscreenActivity target) {
    // The window's decor view is the root of the whole window, so every id in the activity's
    // layout can be found from it.
    this(target, target.getWindow().getDecorView());
  }

  public BloodSugarFullscreenActivity_ViewBinding(BloodSugarFullscreenActivity target,
      View source) {
    this.target = target;

    target.zoomLevel = Utils.findRequiredViewAsType(source, R.id.filter_zoom_buttons, "field 'zoomLevel'", CheckablesGroup.class);
    target.medNamesSpinner = Utils.findRequiredViewAsType(source, R.id.med_names_spinner, "field 'medNamesSpinner'", Spinner.class);
    // The placeholder is bound as a plain View, so no type check or cast happens for it.
    target.noMedsPlaceholder = Utils.findRequiredView(source, R.id.med_names_spinner_placeholder, "field 'noMedsPlaceholder'");
    target.glucoseStatsMin = Utils.findRequiredViewAsType(source, R.id.glucose_stats_min, "field 'glucoseStatsMin'", TextView.class);
    target.glucoseStatsAvg = Utils.findRequiredViewAsType(source, R.id.glucose_stats_avg, "field 'glucoseStatsAvg'", TextView.class);
    target.glucoseStatsMax = Utils.findRequiredViewAsType(source, R.id.glucose_stats_max, "field 'glucoseStatsMax'", TextView.class);
  }

  @Override
  public void unbind() {
    BloodSugarFullscreenActivity target = this.target;
    // A second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are nulled, so any later unbind fails the
    // check above.
    this.target = null;

    target.zoomLevel = null;
    target.medNamesSpinner = null;
    target.noMedsPlaceholder = null;
    target.glucoseStatsMin = null;
    target.glucoseStatsAvg = null;
    target.glucoseStatsMax = null;
  }
}
