/*
 * Finds a food row's views once by id and then refills them for whatever item populateFrom is
 * given, so one wrapper can serve many items in turn. Any of the looked-up views may be absent
 * from a given layout, so each use checks for null. The checked state lives in the wrapper, not in
 * the item: a row tap flips it through setChecked and then reports it, while code can set it
 * directly without a report. The other getters look up optional parts of the row on each call and
 * may return null.
 */
package com.tellalio.android.argus.calories.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;

/**
 * Holds the views of a food row (food diary cells and search or recipe lists) and fills them from
 * a FoodSearchData. A checkable row toggles its check mark on tap and reports the change with the
 * row's item.
 */
public class CalorieFoodItemWrapper {

    /**
     * Called only after a user tap, never when code calls setChecked.
     */
    public interface IItemCheckChangedListener {
        void onItemCheckChanged(CalorieFoodItemWrapper wrapper, boolean checked, FoodSearchData item);
    }

    private final View row;
    private final boolean checkable;
    private final TextView name;
    private final TextView serving;
    private final TextView calories;
    private final CenteredCustomFontView checkmark;
    private FoodSearchData item;
    private boolean checked;
    private IItemCheckChangedListener listener;

    public CalorieFoodItemWrapper(View row, Context context, boolean checkable) {
        this.row = row;
        this.checkable = checkable;
        name = row.findViewById(R.id.food_name);
        serving = row.findViewById(R.id.food_serving);
        calories = row.findViewById(R.id.food_calories_count);
        checkmark = row.findViewById(R.id.checkmark_icon);
        if (checkmark != null) {
            checkmark.setText(ArgusIconMap.getInstance().get("argus-selected2"));
            // A checkable row keeps the mark's space while unchecked; a plain row hides the mark
            // and gives up its space.
            checkmark.setVisibility(checkable ? View.INVISIBLE : View.GONE);
        }
        if (checkable) {
            row.setOnClickListener(v -> {
                setChecked(!checked);
                // A tap before populateFrom still flips the mark but reports nothing, since there
                // is no item yet.
                if (listener != null && item != null) {
                    listener.onItemCheckChanged(this, checked, item);
                }
            });
        }
    }

    public void populateFrom(FoodSearchData food) {
        item = food;
        if (name != null) {
            name.setText(food.getName());
        }
        if (serving != null) {
            String text = FoodUnitFormatter.formatServing(food);
            if (food.getBrand() != null && !food.getBrand().isEmpty()) {
                // The brand leads the serving text: brand "B" with serving "2 x 1 cup" gives "B, 2
                // x 1 cup", and an empty serving leaves just "B".
                text = text.isEmpty() ? food.getBrand() : food.getBrand() + ", " + text;
            }
            serving.setText(text);
        }
        if (calories != null) {
            FoodUnitFormatter.formatCaloriesAndVisibility(food, calories);
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // checked is stored even for rows that cannot be checked, but only checkable rows change
        // the mark.
        if (checkable && checkmark != null) {
            checkmark.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setIItemCheckChangedListener(IItemCheckChangedListener listener) {
        this.listener = listener;
    }

    public View getAddFood() {
        return row.findViewById(R.id.food_add_row);
    }

    public View getRightLayout() {
        return row.findViewById(R.id.food_right_layout);
    }

    public View getBannerLayout() {
        return row.findViewById(R.id.food_banner_layout);
    }

    public TextView getBannerText() {
        return row.findViewById(R.id.food_banner_text);
    }

    public ImageView getBannerBackground() {
        return row.findViewById(R.id.food_banner_background);
    }

    /** The arrow that leads to the next screen from this row. */
    public View showNextCell() {
        return row.findViewById(R.id.next);
    }
}
