/*
 * Assigns GlucoseFragment's view fields from a layout by looking each one up by id, and clears
 * them again on unbind. The constructor fills the fields in source order. Each
 * Utils.findRequiredViewAsType call fails if the id is absent from source or the view is not of
 * the expected class. unbind nulls every field and then the target reference, and it refuses a
 * second call.
 */
package com.tellalio.android.argus.glucose;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.glucose.customview.GlucoseHeaderView;
import com.tellalio.android.argus.glucose.customview.TimelineView;
import com.tellalio.android.argus.migration.resync_widget.ResyncWidget;

public class GlucoseFragment_ViewBinding<T extends GlucoseFragment> implements Unbinder {
  protected T target;

  @UiThread
  public GlucoseFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field description appears in the error Butter Knife raises when the view for that
    // id cannot be found.
    target.header = Utils.findRequiredViewAsType(source, R.id.glucose_header_view, "field 'header'", GlucoseHeaderView.class);
    target.timelineView = Utils.findRequiredViewAsType(source, R.id.timeline_view, "field 'timelineView'", TimelineView.class);
    target.rvCheckins = Utils.findRequiredViewAsType(source, R.id.recycler_view_checkins, "field 'rvCheckins'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshView, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.addGlucose = Utils.findRequiredViewAsType(source, R.id.addGlucose, "field 'addGlucose'", RelativeLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", ImageView.class);
    target.arcView = Utils.findRequiredViewAsType(source, R.id.arcView, "field 'arcView'", LinearLayout.class);
    target.resyncWidget = Utils.findRequiredViewAsType(source, R.id.resync_widget, "field 'resyncWidget'", ResyncWidget.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeat call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field stops the fragment from holding on to views of the layout that was bound.
    target.header = null;
    target.timelineView = null;
    target.rvCheckins = null;
    target.swipeRefreshLayout = null;
    target.addGlucose = null;
    target.emptyView = null;
    target.arcView = null;
    target.resyncWidget = null;

    // Clearing the target last is what arms the guard above for any later call.
    this.target = null;
  }
}
