/*
 * Shows food search results as read-only rows with the food's name and its total carbohydrates.
 * The carbohydrates are formatted through GlucoseConverter.formatGlucose and parsed back to a
 * double for display. Clicking a row goes to the consumer passed to the base adapter.
 */
package com.tellalio.android.argus.addmulticheckin.ui;

import android.content.Context;

import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.glucose.GlucoseConverter;
import com.tellalio.android.argus.utils.Consumer;

import java.util.List;

public class FoodsRowItemAdapter extends AbstractRowItemAdapter<FoodSearchData>{

    public FoodsRowItemAdapter(List<FoodSearchData> items, Context context,
                               Consumer<FoodSearchData> onItemClickListener) {
        super(items, context, onItemClickListener);
    }

    @Override
    protected void bindItem(RowViewHolder holder, FoodSearchData food) {
        String name = food.getName();
        // The value shown is the formatted text parsed back, so it carries whatever precision
        // formatGlucose produces. parseDouble throws if that text is not a plain decimal number.
        double carbs = Double.parseDouble(GlucoseConverter.formatGlucose(CaloriesManager.getTotalCarbsFromFood(food)));
        holder.itemValue.setText(String.valueOf(carbs));
        // The value field is disabled and neither clickable nor long-clickable, so its taps reach
        // the row and the row's click listener still fires.
        holder.itemValue.setEnabled(false);
        // Forwards any click the field still receives to the row.
        holder.itemValue.setOnClickListener(v -> holder.itemView.performClick());
        // Must come after setOnClickListener, because setting a click listener makes a view
        // clickable again.
        holder.itemValue.setClickable(false);
        holder.itemValue.setLongClickable(false);
        holder.itemName.setText(name);
    }
}
