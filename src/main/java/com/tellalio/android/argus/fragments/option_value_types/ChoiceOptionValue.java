/*
 * Holds an option whose value is an Integer, together with a list of CharSequence choices. The
 * typed setValue and getValue narrow the base class's Object value, and equality and hashing add
 * the choice list to the base fields.
 */
package com.tellalio.android.argus.fragments.option_value_types;

import java.util.Arrays;
import java.util.List;

public class ChoiceOptionValue extends OptionValue {

    private List<CharSequence> mValues;

    public ChoiceOptionValue(int valueType, boolean isEnabled, boolean isOptional, CharSequence name, Integer value, List<CharSequence> values) {
        super(valueType, isEnabled, isOptional, name, value);

        mValues = values;
    }

    public ChoiceOptionValue(int valueType, boolean isEnabled, boolean isOptional, CharSequence name, Integer value, final CharSequence values[]) {
        super(valueType, isEnabled, isOptional, name, value);

        // Arrays.asList gives a fixed-size list backed by the array, so later writes to the array
        // show up in getValues; a null array leaves the list null.
        mValues = values != null ? Arrays.asList(values) : null;
    }

    public void setValue(Integer value) {
        super.setValue(value);
    }

    @Override
    public void setValue(Object value) {
        // A non-Integer argument throws ClassCastException here, while null passes through to the
        // base unchanged.
        setValue((Integer) value);
    }

    @Override
    public Integer getValue() {
        return (Integer) super.getValue();
    }

    public List<CharSequence> getValues() {
        return mValues;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChoiceOptionValue)) return false;
        if (!super.equals(o)) return false;

        ChoiceOptionValue that = (ChoiceOptionValue) o;

        return mValues != null ? mValues.equals(that.mValues) : that.mValues == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mValues != null ? mValues.hashCode() : 0);
        return result;
    }
}
