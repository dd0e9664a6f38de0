/*
 * Defines the contract for turning a numeric value into display text, optionally styled by a
 * decorator, with a separately scaled unit label.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters;

import com.tellalio.android.argus.check_ins.timeline.decorators.CharSequenceDecorator;

import java.io.Serializable;

public interface NumberFormatter extends Serializable{

    /**
     * Default span scale, 0.65 of normal size, which implementations start their unit text with.
     */
    float SUGGESTED_RELATIVE_UNITS_HEIGHT = 0.65f;

    void setRelativeUnitsHeight(float relativeHeight);
    CharSequence format(Number value);
    CharSequence format(Number value, CharSequenceDecorator decorator);
    CharSequence getUnit();
    CharSequence formatPlural(Number value, CharSequenceDecorator decorator);
    void setPreciseFormat(boolean precise, int precision);

}
