/*
 * Turns a number into plain integer text, truncating any fraction toward zero, so 3.9 gives "3"
 * and -3.9 gives "-3". The decorator is ignored, no unit is reported, and the remaining interface
 * methods do nothing or return null.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters;

import com.tellalio.android.argus.check_ins.timeline.decorators.CharSequenceDecorator;

public class IntegerFormatter implements NumberFormatter {

    public IntegerFormatter() {
    }

    @Override
    public void setRelativeUnitsHeight(float relativeHeight) {
        // Not implemented
    }

    @Override
    public CharSequence format(Number value) {
        return format(value, null);
    }

    @Override
    public CharSequence format(Number value, CharSequenceDecorator decorator) {
        if (value != null) {
            return String.valueOf(value.intValue());
        } else {
            return null;
        }
    }

    @Override
    public CharSequence formatPlural(Number value, CharSequenceDecorator decorator) {
        return null;
    }

    @Override
    public CharSequence getUnit() {
        return "";
    }


    @Override
    public void setPreciseFormat(boolean precise, int precision) {
        // Not implemented
    }
}
