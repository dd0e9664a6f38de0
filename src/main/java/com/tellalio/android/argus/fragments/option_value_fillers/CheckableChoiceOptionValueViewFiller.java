/*
 * Mirrors a ChoiceOptionValue onto a CheckablesGroup: the option's integer value is used as the
 * view id of the RadioButton child to check, and the option's enabled flag is copied to the host
 * view and the group.
 */
package com.tellalio.android.argus.fragments.option_value_fillers;

import android.view.View;
import android.widget.RadioButton;

import com.tellalio.android.argus.fragments.option_value_types.ChoiceOptionValue;

import hell.layouts.CheckablesGroup;

public class CheckableChoiceOptionValueViewFiller implements OptionValueViewFiller<CheckablesGroup, ChoiceOptionValue> {

    @Override
    public void fillOptionView(final CheckablesGroup checkablesGroup, final ChoiceOptionValue optionValue) {
        final Integer optionSelectedValue = optionValue.getValue();
        final int selectedValue;
        if (optionSelectedValue != null) {
            selectedValue = optionSelectedValue.intValue();
        } else {
            // -1 means no selection: a null value becomes -1, and a group whose getCheckedId
            // already returns -1 is then left as it is.
            selectedValue = -1;
        }
        // Buttons are only touched when the group disagrees with the option. For example, value 5
        // with button id 5 already checked does nothing, while a null value with button 5 checked
        // unchecks button 5.
        if (checkablesGroup.getCheckedId() != selectedValue) {
            if (selectedValue != -1) {
                ((RadioButton)checkablesGroup.findViewById(selectedValue)).setChecked(true);
            } else {
                ((RadioButton)checkablesGroup.findViewById(checkablesGroup.getCheckedId())).setChecked(false);
            }
        }
    }

    @Override
    public void setViewState(final View hostView, final CheckablesGroup checkablesGroup, final ChoiceOptionValue optionValue) {
        hostView.setClickable(optionValue.isEnabled());
        hostView.setEnabled(optionValue.isEnabled());
        checkablesGroup.setEnabled(optionValue.isEnabled());
    }
}
