/*
 * Shows a Long option value as text through a DurationFormatter, with "--:--" when the value is
 * null. The option's enabled flag is copied to both the host view and the text view.
 */
package com.tellalio.android.argus.fragments.option_value_fillers;

import android.view.View;
import android.widget.TextView;

import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.fragments.option_value_types.OptionValue;

public class DurationOptionValueViewFiller implements OptionValueViewFiller<TextView, OptionValue<Long>> {


    private final DurationFormatter mDurationFormatter;

    public DurationOptionValueViewFiller(final DurationFormatter durationFormatter) {
        mDurationFormatter = durationFormatter;
    }

    @Override
    public void fillOptionView(final TextView durationView, final OptionValue<Long> optionValue) {
        final Long optionImmutableValue = optionValue.getValue();
        if (optionImmutableValue != null) {
            // The value is divided by 1000.0 before formatting, so 90000 becomes 90.0. The
            // formatter's second argument is passed as null.
            durationView.setText(mDurationFormatter.format(optionImmutableValue / 1000.0, null));
        } else {
            durationView.setText("--:--");
        }
    }

    /**
     * Clickable and enabled follow the same flag, so a disabled option cannot be tapped.
     */
    @Override
    public void setViewState(View hostView, TextView optionView, OptionValue<Long> optionValue) {
        hostView.setClickable(optionValue.isEnabled());
        hostView.setEnabled(optionValue.isEnabled());
        optionView.setEnabled(optionValue.isEnabled());
    }
}
