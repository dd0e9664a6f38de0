/*
 * Wires the detail fragment's view fields from its inflated layout and clears them again on
 * unbind. Five views use optional lookups, which leave the field null when the id is absent. The
 * close icon, toolbar and progress view use required lookups that fail at bind time if missing.
 */
package com.tellalio.android.argus.mealplans.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.cyvoria.glucosebuddyfree.R;

public class MealPlanDetailFragment_ViewBinding implements Unbinder {
  private MealPlanDetailFragment target;

  public MealPlanDetailFragment_ViewBinding(MealPlanDetailFragment target, View source) {
    this.target = target;

    target.mImageView = Utils.findOptionalViewAsType(source, R.id.imageview, "field 'mImageView'", ImageView.class);
    target.mealName = Utils.findOptionalViewAsType(source, com.tellalio.android.argus.R.id.mealName, "field 'mealName'", TextView.class);
    target.mealTitle = Utils.findOptionalViewAsType(source, com.tellalio.android.argus.R.id.mealTitle, "field 'mealTitle'", TextView.class);
    target.recommenedList = Utils.findOptionalViewAsType(source, com.tellalio.android.argus.R.id.recommenedList, "field 'recommenedList'", ListView.class);
    target.startPlan = Utils.findOptionalViewAsType(source, com.tellalio.android.argus.R.id.startPlan, "field 'startPlan'", RelativeLayout.class);
    // These three are required: a missing id or wrong view type throws here instead of showing up
    // later as a null dereference in setupUi or setProgressVisible.
    target.crossview = Utils.findRequiredViewAsType(source, R.id.cross, "field 'crossview'", CenteredCustomFontView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.main_menu_toolbar, "field 'toolbar'", Toolbar.class);
    target.progress = Utils.findRequiredView(source, com.tellalio.android.argus.R.id.full_screen_progress, "field 'progress'");
  }

  @Override
  public void unbind() {
    MealPlanDetailFragment target = this.target;
    // Nulling target before clearing the fields makes any later unbind call fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mealName = null;
    target.mealTitle = null;
    target.recommenedList = null;
    target.startPlan = null;
    target.crossview = null;
    target.toolbar = null;
    target.progress = null;
  }
}
