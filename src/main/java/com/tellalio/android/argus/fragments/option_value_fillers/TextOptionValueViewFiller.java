/*
 * Shows a CharSequence option in a TextView. The row is enabled only when the option is enabled
 * and also has a launch URI. A go-to icon, when the host contains one, is shown only when a launch
 * URI exists.
 */
package com.tellalio.android.argus.fragments.option_value_fillers;

import android.view.View;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fragments.option_value_types.OptionValue;

public class TextOptionValueViewFiller implements OptionValueViewFiller<TextView, OptionValue<CharSequence>> {

    @Override
    public void fillOptionView(final TextView optionView, final OptionValue<CharSequence> optionValue) {
        final CharSequence newText = optionValue.getValue();
        // Rebinding is skipped when the text is the same object or equals the current text. A null
        // value is only skipped when getText returns that same null reference.
        if (newText == optionView.getText() || (newText != null && newText.equals(optionView.getText()))) {
            return;
        }

        optionView.setText(newText);
    }

    @Override
    public void setViewState(final View hostView, final TextView optionView, final OptionValue<CharSequence> optionValue) {
        // An enabled option without a launch URI is still shown as disabled and unclickable, since
        // there is nothing to open.
        boolean isEnabled = optionValue.isEnabled() && optionValue.getLaunchUri() != null;
        hostView.setClickable(isEnabled);
        hostView.setEnabled(isEnabled);
        optionView.setEnabled(isEnabled);
        final View goToIcon = hostView.findViewById(R.id.img_go_to);
        // The icon is looked up by id and may be absent from the host layout, in which case
        // visibility is left alone.
        if (goToIcon != null) {
            goToIcon.setVisibility(optionValue.getLaunchUri() != null ? View.VISIBLE : View.GONE);
        }
    }
}
