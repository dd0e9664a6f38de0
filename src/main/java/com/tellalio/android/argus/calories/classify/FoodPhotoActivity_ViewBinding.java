/*
 * Binds the food photo screen's views to the activity's fields by looking each one up by resource
 * id, and clears those fields again on unbind. The activity's layout must already be inflated
 * before construction, because every lookup is required.
 */
package com.tellalio.android.argus.calories.classify;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.ui.MaterialSpinner;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public final class FoodPhotoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as already cleared.
   */
  private FoodPhotoActivity target;

  /**
   * Searches from the window's decor view, so this only works after the activity has set its
   * content view.
   */
  public FoodPhotoActivity_ViewBinding(FoodPhotoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws IllegalStateException naming the field when the id is missing
   * under source or the view has the wrong type, so a layout change surfaces here rather than as a
   * later NullPointerException.
   */
  public FoodPhotoActivity_ViewBinding(FoodPhotoActivity target, View source) {
    this.target = target;

    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.view_switcher, "field 'viewSwitcher'", ViewSwitcher.class);
    target.foodPhoto = Utils.findRequiredViewAsType(source, R.id.food_photo, "field 'foodPhoto'", ImageView.class);
    target.groupBubbles = Utils.findRequiredViewAsType(source, R.id.group_bubbles_container, "field 'groupBubbles'", ViewGroup.class);
    target.foodRecyclerView = Utils.findRequiredViewAsType(source, R.id.food_recycler_view, "field 'foodRecyclerView'", RecyclerView.class);
    target.selectedFoodRecyclerView = Utils.findRequiredViewAsType(source, R.id.selected_food_recycler_view, "field 'selectedFoodRecyclerView'", RecyclerView.class);
    // Untyped lookups, used for fields declared as plain View, such as the separator, buttons and
    // onboarding overlay.
    target.selectedFoodSeparator = Utils.findRequiredView(source, R.id.selected_food_separator, "field 'selectedFoodSeparator'");
    target.showMoreButton = Utils.findRequiredView(source, R.id.more_button, "field 'showMoreButton'");
    target.manualSearch = Utils.findRequiredView(source, R.id.manual_search, "field 'manualSearch'");
    target.packageGoodsView = Utils.findRequiredView(source, R.id.package_goods, "field 'packageGoodsView'");
    // The back arrow id comes from a different package's R class than every other lookup here, so
    // that resource must stay defined there.
    target.backArrow = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow, "field 'backArrow'", CenteredCustomFontView.class);
    target.mealTypeSpinner = Utils.findRequiredViewAsType(source, R.id.meal_type_spinner, "field 'mealTypeSpinner'", MaterialSpinner.class);
    target.totalCaloriesCount = Utils.findRequiredViewAsType(source, R.id.total_meal_calories_count, "field 'totalCaloriesCount'", TextView.class);
    target.selectedItemsLabel = Utils.findRequiredViewAsType(source, R.id.selected_items, "field 'selectedItemsLabel'", TextView.class);
    target.locationIcon = Utils.findRequiredViewAsType(source, R.id.location_icon, "field 'locationIcon'", CenteredCustomFontView.class);
    target.locationContainer = Utils.findRequiredViewAsType(source, R.id.location_container, "field 'locationContainer'", ViewGroup.class);
    target.locationView = Utils.findRequiredViewAsType(source, R.id.location_view, "field 'locationView'", ViewGroup.class);
    target.doneButton = Utils.findRequiredView(source, R.id.done_button, "field 'doneButton'");
    target.magnifyGlass = Utils.findRequiredViewAsType(source, R.id.magnify_glass, "field 'magnifyGlass'", CenteredCustomFontView.class);
    target.ftueView = Utils.findRequiredView(source, R.id.ftue_view, "field 'ftueView'");
    target.ftueText = Utils.findRequiredViewAsType(source, R.id.ftue_text, "field 'ftueText'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local first because the field is cleared before the views are
    // released.
    FoodPhotoActivity target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the activity's references to its views so they can be
    // garbage-collected after teardown.
    target.viewSwitcher = null;
    target.foodPhoto = null;
    target.groupBubbles = null;
    target.foodRecyclerView = null;
    target.selectedFoodRecyclerView = null;
    target.selectedFoodSeparator = null;
    target.showMoreButton = null;
    target.manualSearch = null;
    target.packageGoodsView = null;
    target.backArrow = null;
    target.mealTypeSpinner = null;
    target.totalCaloriesCount = null;
    target.selectedItemsLabel = null;
    target.locationIcon = null;
    target.locationContainer = null;
    target.locationView = null;
    target.doneButton = null;
    target.magnifyGlass = null;
    target.ftueView = null;
    target.ftueText = null;
  }
}
