/*
 * Fills the view fields of a FoodItemViewHolder by looking up each id in the given source view,
 * then lets those fields be cleared again through unbind. The root field is not handled here.
 */
package com.tellalio.android.argus.calories.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class FoodItemViewHolder_ViewBinding implements Unbinder {
    private FoodItemViewHolder target;

    public FoodItemViewHolder_ViewBinding(FoodItemViewHolder target, View source) {
        this.target = target;

        // Each lookup fails with an exception that names the field when the id is absent or the
        // view has another type, so a layout without one of these six ids cannot be bound.
        target.name = Utils.findRequiredViewAsType(source, R.id.food_name, "field 'name'", TextView.class);
        target.serving = Utils.findRequiredViewAsType(source, R.id.food_serving, "field 'serving'", TextView.class);
        target.foodCaloriesCount = Utils.findRequiredViewAsType(source, R.id.food_calories_count, "field 'foodCaloriesCount'", TextView.class);
        target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ViewGroup.class);
        target.checkmark = Utils.findRequiredViewAsType(source, R.id.checkmark_icon, "field 'checkmark'", CenteredCustomFontView.class);
        target.selectedFoodIcon = Utils.findRequiredViewAsType(source, R.id.selected_food_icon, "field 'selectedFoodIcon'", CenteredCustomFontView.class);
    }

    @Override
    public void unbind() {
        FoodItemViewHolder target = this.target;
        // Unbinding is allowed once only; a second call throws because the target was cleared the
        // first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first lets a repeated call fail fast, before any fields are touched.
        this.target = null;

        target.name = null;
        target.serving = null;
        target.foodCaloriesCount = null;
        target.background = null;
        target.checkmark = null;
        target.selectedFoodIcon = null;
    }
}
