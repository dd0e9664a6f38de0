/*
 * Holds a Double-valued option together with what a number picker needs to show it. That includes
 * optional min and max bounds, a default, a fraction range and separator, formatters for the major
 * and minor numbers, and a required UnitsConverter. The constructor routes the converter through
 * setUnitsConverter, so a null one fails there during construction. equals and hashCode cover the
 * bounds, default, fraction range, converter and both formatters, but not the fraction separator.
 */
package com.tellalio.android.argus.fragments.option_value_types;

import android.widget.NumberPicker;

import com.tellalio.android.argus.utils.units_converts.UnitsConverter;

import java.util.Objects;

public class NumberOptionValue extends OptionValue {

    /**
     * The bounds are boxed and stay null until their setters run.
     */
    private Double mMinValue;
    private Double mMaxValue;
    /**
     * Primitive, so it reads 0.0 until setDefaultValue is called.
     */
    private double mDefaultValue;
    /**
     * Starts at 0 until setFractionRange is called.
     */
    private int mFractionRange;
    private CharSequence mFractionSeparator;
    private NumberPicker.Formatter mMajorNumbersFormatter;
    private NumberPicker.Formatter mMinorNumbersFormatter;
    private UnitsConverter mUnitsConverter;

    public NumberOptionValue(int valueType, boolean isEnabled, boolean isOptional, CharSequence name, Double value, UnitsConverter unitsConverter) {
        super(valueType, isEnabled, isOptional, name, value);

        setUnitsConverter(unitsConverter);
    }

    public void setMaxValue(Double maxValue) {
        mMaxValue = maxValue;
    }

    public Double getMaxValue() {
        return mMaxValue;
    }

    public void setMinValue(Double minValue) {
        mMinValue = minValue;
    }

    public Double getMinValue() {
        return mMinValue;
    }

    public void setDefaultValue(double defaultValue) {
        mDefaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return mDefaultValue;
    }

    public void setFractionRange(int fractionRange) {
        mFractionRange = fractionRange;
    }

    public int getFractionRange() {
        return mFractionRange;
    }

    public void setFractionSeparator(CharSequence fractionSeparator) {
        mFractionSeparator = fractionSeparator;
    }

    public CharSequence getFractionSeparator() {
        return mFractionSeparator;
    }

    public void setValue(Double value) {
        super.setValue(value);
    }

    @Override
    public void setValue(Object value) {
        // A value of another numeric type, such as an Integer 5, throws ClassCastException;
        // callers must pass a Double such as 5.0.
        setValue((Double) value);
    }

    @Override
    public Double getValue() {
        return (Double) super.getValue();
    }

    public void setUnitsConverter(UnitsConverter unitsConverter) {
        // Throws NullPointerException with this message on null, leaving the previous converter in
        // place.
        Objects.requireNonNull(unitsConverter, "UnitsConverter cannot be null!");
        mUnitsConverter = unitsConverter;
    }

    public UnitsConverter getUnitsConverter() {
        return mUnitsConverter;
    }

    public void setMajorNumbersFormatter(NumberPicker.Formatter majorNumbersFormatter) {
        mMajorNumbersFormatter = majorNumbersFormatter;
    }

    public void setMinorNumbersFormatter(NumberPicker.Formatter minorNumbersFormatter) {
        mMinorNumbersFormatter = minorNumbersFormatter;
    }

    public NumberPicker.Formatter getMajorNumbersFormatter() {
        return mMajorNumbersFormatter;
    }

    public NumberPicker.Formatter getMinorNumbersFormatter() {
        return mMinorNumbersFormatter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NumberOptionValue)) return false;
        if (!super.equals(o)) return false;

        NumberOptionValue that = (NumberOptionValue) o;

        // Double.compare treats two NaN defaults as equal and treats 0.0 and -0.0 as different,
        // unlike ==.
        if (Double.compare(that.mDefaultValue, mDefaultValue) != 0) return false;
        if (mFractionRange != that.mFractionRange) return false;
        // Formatters compare through their own equals, which is instance identity unless the
        // formatter class overrides it.
        if (mMajorNumbersFormatter != null ? !mMajorNumbersFormatter.equals(that.mMajorNumbersFormatter) : that.mMajorNumbersFormatter != null)
            return false;
        if (mMaxValue != null ? !mMaxValue.equals(that.mMaxValue) : that.mMaxValue != null)
            return false;
        if (mMinValue != null ? !mMinValue.equals(that.mMinValue) : that.mMinValue != null)
            return false;
        if (mMinorNumbersFormatter != null ? !mMinorNumbersFormatter.equals(that.mMinorNumbersFormatter) : that.mMinorNumbersFormatter != null)
            return false;
        return mUnitsConverter != null ? mUnitsConverter.equals(that.mUnitsConverter) : that.mUnitsConverter == null;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = super.hashCode();
        temp = Double.doubleToLongBits(mDefaultValue);
        // Folds the 64 bits of the default into an int by XORing the high half into the low half,
        // the same result as Double.hashCode.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (mMinValue != null ? mMinValue.hashCode() : 0);
        result = 31 * result + (mMaxValue != null ? mMaxValue.hashCode() : 0);
        result = 31 * result + mFractionRange;
        result = 31 * result + (mUnitsConverter != null ? mUnitsConverter.hashCode() : 0);
        result = 31 * result + (mMajorNumbersFormatter != null ? mMajorNumbersFormatter.hashCode() : 0);
        result = 31 * result + (mMinorNumbersFormatter != null ? mMinorNumbersFormatter.hashCode() : 0);
        return result;
    }
}
