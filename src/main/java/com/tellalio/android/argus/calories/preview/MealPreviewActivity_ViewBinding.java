/*
 * Binds the meal preview screen's views to the activity's fields by resource id and clears them on
 * unbind. Each lookup is required, so a missing id or wrong view type throws during construction.
 */
package com.tellalio.android.argus.calories.preview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class MealPreviewActivity_ViewBinding implements Unbinder {
  private MealPreviewActivity target;

  public MealPreviewActivity_ViewBinding(MealPreviewActivity target) {
    // Uses the window's decor view as the search root, which requires the content view to be set
    // first.
    this(target, target.getWindow().getDecorView());
  }

  public MealPreviewActivity_ViewBinding(MealPreviewActivity target, View source) {
    this.target = target;

    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.view_switcher, "field 'viewSwitcher'", ViewSwitcher.class);
    target.foodPhoto = Utils.findRequiredViewAsType(source, R.id.food_photo, "field 'foodPhoto'", ImageView.class);
    target.foodRecyclerView = Utils.findRequiredViewAsType(source, R.id.food_recycler_view, "field 'foodRecyclerView'", RecyclerView.class);
    target.menuButton = Utils.findRequiredViewAsType(source, R.id.menu_button, "field 'menuButton'", CenteredCustomFontView.class);
    // Unlike the other ids, the back arrow id is taken from another package's R class.
    target.backArrow = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow, "field 'backArrow'", CenteredCustomFontView.class);
    target.mealTypeText = Utils.findRequiredViewAsType(source, R.id.meal_type_text, "field 'mealTypeText'", TextView.class);
    target.totalCaloriesCount = Utils.findRequiredViewAsType(source, R.id.total_meal_calories_count, "field 'totalCaloriesCount'", TextView.class);
  }

  @Override
  public void unbind() {
    MealPreviewActivity target = this.target;
    // Guards against unbinding twice: the second call throws because the target was already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases each view reference so the views are not kept alive through this activity after it
    // is torn down.
    target.viewSwitcher = null;
    target.foodPhoto = null;
    target.foodRecyclerView = null;
    target.menuButton = null;
    target.backArrow = null;
    target.mealTypeText = null;
    target.totalCaloriesCount = null;
  }
}
