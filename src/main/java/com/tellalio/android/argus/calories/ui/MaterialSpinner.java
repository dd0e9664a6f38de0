/*
 * Spinner whose selected entry is always shown in position 0. Each time a selection is made, the
 * list is rebuilt from the original items with the chosen string moved to the front. The first
 * dropdown row is then drawn with a separator-coloured background to mark it.
 */
package com.tellalio.android.argus.calories.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MaterialSpinner extends AppCompatSpinner {

    /**
     * The order given to setItems; every reorder starts again from this array.
     */
    private String[] originalItems;
    /**
     * The order the current adapter shows. Positions passed to setSelection index into this list.
     */
    private List<String> currentItems;

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItems(String[] items) {
        this.originalItems = items;
        this.currentItems = createFromOriginal();
        setAdapter(createAdapter(items));
    }

    private List<String> createFromOriginal() {
        return new ArrayList<>(Arrays.asList(originalItems));
    }

    private ArrayAdapter<String> createAdapter(String[] items) {
        return new ArrayAdapter<String>(getContext(), R.layout.simple_spinner_dropdown_item, items) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Asks the base class for a fresh closed-state view, passing null instead of
                // convertView. Dropdown rows therefore use the same layout, and a recycled row's
                // background is never reused.
                View view = super.getView(position, null, parent);

                // Position 0 is highlighted only once something is selected, because
                // getSelectedItemPosition returns -1 when nothing is selected.
                if (position == 0 && getSelectedItemPosition() > -1) {
                    view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.separator_color));
                } else {
                    view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                }

                return view;
            }
        };
    }

    @Override
    public void setSelection(int position) {
        // setItems must have run first so that currentItems exists. Example: original [A, B, C]
        // and setSelection(2) picks C, giving [A, B] after the removal and then [C, A, B]. A later
        // setSelection(1) picks A and rebuilds to [A, B, C].
        if (position != 0) {
            final String selection = currentItems.get(position);
            currentItems = createFromOriginal();
            // remove(Object) drops only the first equal string, so with duplicate labels the first
            // copy is the one that moves.
            currentItems.remove(selection);
            currentItems.add(0, selection);
            setAdapter(createAdapter(currentItems.toArray(new String[currentItems.size()])));
        }

        // Runs for every call, so the base spinner always ends on position 0, which now holds the
        // choice.
        super.setSelection(0);
    }
}
