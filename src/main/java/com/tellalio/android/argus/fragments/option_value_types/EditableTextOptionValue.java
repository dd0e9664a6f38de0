/*
 * Holds a text option and the settings an editor needs for it: a hint, an input type, IME options
 * and a continuous-update flag fixed at construction. Editable values are stored as String copies.
 * This also applies to the constructor's value, because the base constructor calls the overridden
 * setValue. Equality and hashing add only the hint and input type to the base fields.
 */
package com.tellalio.android.argus.fragments.option_value_types;

import android.text.Editable;

public class EditableTextOptionValue extends OptionValue {

    private CharSequence mHint;
    /**
     * Input type and IME options are plain ints that stay 0 until their setters run.
     */
    private int mInputType;
    private int mImeOptions;
    private boolean mContinuousUpdateMode;

    public EditableTextOptionValue(
            int valueType,
            boolean isEnabled,
            boolean isOptional,
            boolean continuousUpdateMode,
            CharSequence name,
            CharSequence value) {

        super(valueType, isEnabled, isOptional, name, value);

        mContinuousUpdateMode = continuousUpdateMode;
    }

    public void setValue(CharSequence value) {
        // Storing toString() rather than the Editable keeps later edits to the buffer out of the
        // stored value, and gives equals a String to compare.
        if (value instanceof Editable)
        {
            super.setValue(value.toString());
        }
        else {
            super.setValue(value);
        }
    }

    @Override
    public void setValue(Object value) {
        // A value that is not a CharSequence throws ClassCastException, while null reaches the
        // base unchanged.
        setValue((CharSequence) value);
    }

    @Override
    public CharSequence getValue() {
        return (CharSequence) super.getValue();
    }

    public void setHint(CharSequence hint) {
        mHint = hint;
    }

    public CharSequence getHint() {
        return mHint;
    }

    public void setInputType(int inputType) {
        mInputType = inputType;
    }

    public int getInputType() {
        return mInputType;
    }

    public void setImeOptions(int imeOptions) {
        mImeOptions = imeOptions;
    }

    public int getImeOptions() {
        return mImeOptions;
    }

    public boolean isContinuousUpdateModeEnabled() {
        return mContinuousUpdateMode;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EditableTextOptionValue)) return false;
        if (!super.equals(o)) return false;

        EditableTextOptionValue that = (EditableTextOptionValue) o;

        if (mInputType != that.mInputType) return false;
        return mHint != null ? mHint.equals(that.mHint) : that.mHint == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mHint != null ? mHint.hashCode() : 0);
        result = 31 * result + mInputType;
        return result;
    }
}
