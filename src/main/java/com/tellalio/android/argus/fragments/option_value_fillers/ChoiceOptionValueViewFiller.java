/*
 * Binds a ChoiceOptionValue to a Spinner. setViewState builds an adapter from the option's values
 * plus a trailing "---" entry whose count leaves that entry out, so it never appears in the
 * drop-down. fillOptionView then selects either the option's index or that hidden entry.
 * fillOptionView relies on the adapter built by setViewState, so setViewState has to run first for
 * a null value to land on the placeholder.
 */
package com.tellalio.android.argus.fragments.option_value_fillers;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fragments.option_value_types.ChoiceOptionValue;
import com.tellalio.android.argus.view.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChoiceOptionValueViewFiller implements OptionValueViewFiller<Spinner, ChoiceOptionValue> {


    @Override
    public void fillOptionView(final Spinner spinner, final ChoiceOptionValue optionValue) {
        final Integer optionSelectedValue = optionValue.getValue();
        final int selectedValue;
        if (optionSelectedValue != null) {
            selectedValue = optionSelectedValue.intValue();
        } else {
            // A null value selects the index just past the real values, which is the "---" entry.
            // For example, values [A, B, C] give position 3.
            selectedValue = optionValue.getValues() != null ? optionValue.getValues().size() : 0;
        }
        // The selection is only changed when it differs, so an unchanged value does not call
        // setSelection again.
        if (spinner.getSelectedItemPosition() != selectedValue) {
            spinner.setSelection(selectedValue, true);
        }
    }

    @Override
    public void setViewState(final View hostView, final Spinner spinner, final ChoiceOptionValue optionValue) {
        final List<Object> rawValues;
        if (optionValue.getValues() != null) {
            // The capacity is one more than the values, to hold the "---" placeholder appended
            // after them.
            rawValues = new ArrayList<>(optionValue.getValues().size() + 1);
            rawValues.addAll(optionValue.getValues());
            rawValues.add("---");
        } else {
            rawValues = new ArrayList<>();
        }
        // A new adapter is created and set on every call, so calling setViewState again rebuilds
        // the spinner's item list.
        NoSelectionSpinnerAdapter adapter = new NoSelectionSpinnerAdapter(hostView.getContext(), R.layout.option_spinner_item, rawValues);
        adapter.setDropDownViewResource(R.layout.option_spinner_item_drop_down);
        spinner.setAdapter(adapter);

        hostView.setClickable(optionValue.isEnabled());
        hostView.setEnabled(optionValue.isEnabled());
        spinner.setEnabled(optionValue.isEnabled());
    }

    /**
     * Hides the last item of its list by reporting one fewer item than the superclass, which keeps
     * the "---" placeholder out of the drop-down.
     */
    private static class NoSelectionSpinnerAdapter<T> extends ArrayAdapter<T> {


        private NoSelectionSpinnerAdapter(final Context context, final int resource, final List<T> rawValues) {
            super(context, resource, rawValues);
        }

        @Override
        public int getCount() {
            // Math.max keeps the count at 0 for an empty list instead of -1.
            return Math.max(0, super.getCount() - 1);
        }
    }
}
