/*
 * Holds the views of one food row and binds them by id through ButterKnife.
 */
package com.tellalio.android.argus.calories.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class FoodItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.background)
    public ViewGroup background;

    @BindView(R.id.food_name)
    public TextView name;

    @BindView(R.id.food_serving)
    public TextView serving;

    @BindView(R.id.food_calories_count)
    public TextView foodCaloriesCount;

    @BindView(R.id.checkmark_icon)
    public CenteredCustomFontView checkmark;

    @BindView(R.id.selected_food_icon)
    public CenteredCustomFontView selectedFoodIcon;

    /**
     * The whole item view; the adapter attaches the row's click listener here.
     */
    public final View root;

    public FoodItemViewHolder(View view) {
        super(view);
        this.root = view;
        // Must run before any bound field is used, because they stay null until binding fills
        // them.
        ButterKnife.bind(this, view);
        // Default icon for available rows; SelectedFoodItemViewHolder replaces it.
        checkmark.setText(ArgusIconMap.getInstance().get("argus-selected2"));
    }
}
