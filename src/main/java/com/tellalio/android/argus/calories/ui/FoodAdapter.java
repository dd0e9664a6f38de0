/*
 * Binds a list of food search results into RecyclerView rows built from the available-food layout.
 * Each row shows the name, an optional serving line and a calorie line. The last two are formatted
 * by FoodUnitFormatter. A tap on the row is forwarded to an optional listener with that row's
 * item.
 */
package com.tellalio.android.argus.calories.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.calories.common.FoodUnitFormatter;

import java.util.List;

public class FoodAdapter extends RecyclerView.Adapter<FoodItemViewHolder> {

    /**
     * Used by subclasses to inflate their own row layouts.
     */
    protected final Context context;
    /**
     * The caller's list is held by reference, not copied, so changes made to it elsewhere show up
     * on the next bind.
     */
    protected List<FoodSearchData> items;

    private final OnFoodItemClickedListener listener;

    public FoodAdapter(final List<FoodSearchData> items, final Context context) {
        // With no listener, row taps are ignored.
        this(items, context, null);
    }

    public FoodAdapter(final List<FoodSearchData> items, final Context context, final OnFoodItemClickedListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public FoodItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FoodItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recognized_food_available, parent, false));
    }

    @Override
    public void onBindViewHolder(FoodItemViewHolder holder, int position) {
        // The item is captured here so that the click lambda below reports the item bound at this
        // moment.
        final FoodSearchData item = items.get(position);
        holder.name.setText(item.getName());

        // A missing serving size hides the line completely with GONE, so it takes no space in the
        // row.
        if (item.getServingSize() != null) {
            holder.serving.setVisibility(View.VISIBLE);
            FoodUnitFormatter.formatFoodUnit(item, holder.serving);
        } else {
            holder.serving.setVisibility(View.GONE);
        }

        FoodUnitFormatter.formatCaloriesAndVisibility(item, holder.foodCaloriesCount);

        holder.root.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClicked(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only swaps the list reference and sends no change notification, so the caller must refresh
     * the adapter afterwards.
     */
    public void setItems(final List<FoodSearchData> items) {
        this.items = items;
    }

    public interface OnFoodItemClickedListener {
        void onItemClicked(final FoodSearchData selectedFood);
    }
}
