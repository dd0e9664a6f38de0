package com.tellalio.android.argus.fragments.option_value_fillers;

import android.view.View;

/**
 * Shows an option value in its view: fillOptionView puts the value in, setViewState applies the
 * value's state (enabled and the like) to the option's row and value view.
 */
public interface OptionValueViewFiller<V extends View, O> {

    void fillOptionView(V optionView, O optionValue);

    void setViewState(View hostView, V optionView, O optionValue);
}
