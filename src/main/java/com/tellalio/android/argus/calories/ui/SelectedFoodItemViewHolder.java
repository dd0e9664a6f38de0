/*
 * Restyles a food row as selected: it shows a green selected icon and colours the text green.
 */
package com.tellalio.android.argus.calories.ui;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;

public class SelectedFoodItemViewHolder extends FoodItemViewHolder {

    public SelectedFoodItemViewHolder(View view) {
        // The base constructor binds the views first, so the fields used below are already set.
        super(view);

        int color = ContextCompat.getColor(view.getContext(), R.color.green_color);
        selectedFoodIcon.setText(ArgusIconMap.getInstance().get("argus-selected2"));
        selectedFoodIcon.setTextColor(color);
        selectedFoodIcon.setVisibility(View.VISIBLE);
        foodCaloriesCount.setTextColor(color);
        name.setTextColor(color);
        serving.setTextColor(color);
        // Overwrites the icon that the base constructor placed on checkmark.
        checkmark.setText(ArgusIconMap.getInstance().get("argus-close2"));
    }
}
