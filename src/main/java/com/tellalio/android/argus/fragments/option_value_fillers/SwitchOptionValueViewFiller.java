/*
 * Mirrors a Boolean option onto a SwitchCompat, treating a null value as off. The option's enabled
 * flag is copied to the host view and the switch.
 */
package com.tellalio.android.argus.fragments.option_value_fillers;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.tellalio.android.argus.fragments.option_value_types.OptionValue;

public class SwitchOptionValueViewFiller implements OptionValueViewFiller<SwitchCompat, OptionValue<Boolean>> {

    @Override
    public void fillOptionView(final SwitchCompat switchView, final OptionValue<Boolean> option) {
        final Boolean newValue = option.getValue();
        final boolean booleanState;
        if (newValue != null) {
            booleanState = newValue.booleanValue();
        } else {
            booleanState = false;
        }
        // setChecked is only called when the state differs, so rebinding an unchanged value does
        // not toggle the switch.
        if (switchView.isChecked() != booleanState) {
            switchView.setChecked(booleanState);
        }
    }

    @Override
    public void setViewState(final View hostView, final SwitchCompat switchView, final OptionValue<Boolean> option) {
        hostView.setClickable(option.isEnabled());
        hostView.setEnabled(option.isEnabled());
        switchView.setEnabled(option.isEnabled());
    }
}
