/*
 * Variant of FoodAdapter whose rows use the selected-food layout and SelectedFoodItemViewHolder.
 * Binding, item count and click handling come unchanged from FoodAdapter.
 */
package com.tellalio.android.argus.calories.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.FoodSearchData;

import java.util.List;

public class SelectedFoodAdapter extends FoodAdapter {

    public SelectedFoodAdapter(final List<FoodSearchData> items, final Context context, final OnFoodItemClickedListener listener) {
        super(items, context, listener);
    }

    @Override
    public FoodItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base type is returned, so onBindViewHolder in FoodAdapter still fills this holder.
        return new SelectedFoodItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recognized_food_selected, parent, false));
    }
}
