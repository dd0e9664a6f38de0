/*
 * Shows a dialog where the user picks a decimal number with two NumberPickers: a major picker for
 * the whole part and an optional minor picker for the fraction steps, plus a separator and a units
 * label. Each setter stores its setting in a field and also pushes it to the views when they
 * exist; onCreateView then applies every field to freshly inflated views. Moving either picker
 * recomputes mValue from both pickers. Done reports that value to the listener and Reset reports
 * null. Settings survive recreation through the Bundle, with formatters serialized by the shared
 * Smile ObjectMapper.
 */
package com.tellalio.android.argus.fragments;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Field;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberPickerDialogFragment extends DialogFragment {

    private static final String LOG_TAG = "NumberPickerDialogFragment";

    private static final String SAVE_INSTANCE_KEY_VALUE = "Value";
    private static final String SAVE_INSTANCE_KEY_MIN_VALUE = "Min Value";
    private static final String SAVE_INSTANCE_KEY_MAX_VALUE = "Max Value";
    private static final String SAVE_INSTANCE_KEY_FRACTION_RANGE = "Fraction range";
    private static final String SAVE_INSTANCE_KEY_RESETTABLE = "Resettable";
    private static final String SAVE_INSTANCE_KEY_UNITS = "Units";
    private static final String SAVE_INSTANCE_KEY_FRACTION_SEPARATOR = "Fraction separator";
    /**
     * The formatter keys also get a "_CLASS" suffix to store the formatter's class next to its
     * serialized bytes.
     */
    private static final String SAVE_INSTANCE_KEY_MAJOR_FORMATTER = "Major formatter";
    private static final String SAVE_INSTANCE_KEY_MINOR_FORMATTER = "Minor formatter";

    /**
     * Kept within [mMinValue, mMaxValue] by setValue, and rewritten from the pickers whenever one
     * of them moves.
     */
    private double mValue;
    /**
     * Default bounds sit just inside the int range, so the (int) casts in setValueRange still give
     * valid picker bounds.
     */
    private double mMinValue = Integer.MIN_VALUE + 3.0d;
    private double mMaxValue = Integer.MAX_VALUE - 2.0d;
    private CharSequence mUnitsText;
    /**
     * Number of minor steps per whole unit; 0 or less hides the minor picker and the separator, so
     * only whole numbers can be picked.
     */
    private int mFractionRange;
    /**
     * Null means the locale's decimal separator is shown instead.
     */
    private CharSequence mFractionSeparator;
    private boolean mResettable;
    private NumberPicker.Formatter mMajorNumberPickerFormatter;
    /**
     * Null here makes the minor picker use createDefaultFractionFormatter.
     */
    private NumberPicker.Formatter mMinorNumberPickerFormatter;

    private View mRootView;
    private ViewGroup mNumberPickersContainer;
    private NumberPicker mMajorNumberPicker;
    private NumberPicker mMinorNumberPicker;
    private TextView mFractionSignTextView;
    private TextView mUnitsTextView;
    private View mDoneActionView;
    private View mResetActionView;

    /**
     * Not written to the Bundle, so a recreated fragment reports nothing until
     * setOnValueSetListener is called again.
     */
    private OnValueSetListener mOnValueSetListener;

    /**
     * Fraction range is set before the value range so the max adjustment in setValueRange applies,
     * and the value is set last so it gets clamped to that range.
     */
    public static NumberPickerDialogFragment newInstance(
            OnValueSetListener onValueSetListener,
            boolean resettable,
            Double value,
            Double minValue,
            Double maxValue,
            CharSequence unitsText,
            int fractionRange,
            CharSequence fractionSeparator
                                                          ) {
        final NumberPickerDialogFragment instance = new NumberPickerDialogFragment();
        instance.setOnValueSetListener(onValueSetListener);
        instance.setFractionRange(fractionRange);
        instance.setUnitsText(unitsText);
        instance.setFractionSeparator(fractionSeparator);
        instance.setResettable(resettable);
        // A missing or inverted range is ignored and the default near-int bounds stay.
        if (minValue != null && maxValue != null && minValue <= maxValue) {
            instance.setValueRange(minValue, maxValue);
        }
        if (value != null) {
            instance.setValue(value);
        } else {
            // A null value becomes 0, which setValue then clamps into the range.
            instance.setValue(0);
        }
        return instance;
    }

    public void setResettable(boolean newResettable) {
        mResettable = newResettable;
        if (mResetActionView != null) {
            mResetActionView.setVisibility(newResettable ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isResettable() {
        return mResettable;
    }

    public void setMajorNumberPickerFormatter(NumberPicker.Formatter majorNumberPickerFormatter) {
        // Formatters must be writable by the mapper, because onSaveInstanceState persists them
        // through saveInstanceOfNumberFormatter.
        if (!ObjectMapperProvider.isWritableByObjectMapper(majorNumberPickerFormatter)) {
            throw new IllegalArgumentException("NumberPicker.Formatter cannot be written using ObjectMapper! Possible causes are that it is a non-static inner class or subclass of Context or View...");
        }
        mMajorNumberPickerFormatter = majorNumberPickerFormatter;
        if (mMajorNumberPicker != null) {
            mMajorNumberPicker.setFormatter(majorNumberPickerFormatter);
        }
    }

    public void setMinorNumberPickerFormatter(NumberPicker.Formatter minorNumberPickerFormatter) {
        if (!ObjectMapperProvider.isWritableByObjectMapper(minorNumberPickerFormatter)) {
            throw new IllegalArgumentException("NumberPicker.Formatter cannot be written using ObjectMapper! Possible causes are that it is a non-static inner class or subclass of Context or View...");
        }
        mMinorNumberPickerFormatter = minorNumberPickerFormatter;
        if (mMinorNumberPicker != null) {
            // With a view present, a null minor formatter falls back to zero-padded digits sized
            // for the fraction range.
            mMinorNumberPicker.setFormatter(minorNumberPickerFormatter != null ? minorNumberPickerFormatter : createDefaultFractionFormatter());
        }
    }

    protected NumberPicker.Formatter createDefaultFractionFormatter() {
        // Digit count is ceil(log10(range)), at least 1: range 10 gives "%01d", range 60 gives
        // "%02d" so step 5 shows "05", range 0 gives no formatter.
        final int numCharacters = mFractionRange > 0 ? (int) Math.max(1.0d, Math.ceil(Math.log10(mFractionRange))) : 0;
        return numCharacters > 0 ? new StringFormatBasedFormatter("%0" + numCharacters + "d") : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Keys missing from the Bundle fall back to the values the fields already hold.
            this.mValue = savedInstanceState.getDouble(SAVE_INSTANCE_KEY_VALUE, mValue);
            // Restored before min and max so that the later setValueRange call sees the correct
            // fraction range.
            this.setFractionRange(savedInstanceState.getInt(SAVE_INSTANCE_KEY_FRACTION_RANGE, 0));
            this.mMinValue = savedInstanceState.getDouble(SAVE_INSTANCE_KEY_MIN_VALUE, mMinValue);
            this.mMaxValue = savedInstanceState.getDouble(SAVE_INSTANCE_KEY_MAX_VALUE, mMaxValue);
            // The saved max already carries the 1/10000 offset; ceil undoes it and setValueRange
            // applies it once more, so the bound is unchanged.
            this.setValueRange(mMinValue, mMaxValue);
            this.mResettable = savedInstanceState.getBoolean(SAVE_INSTANCE_KEY_RESETTABLE, false);
            this.mUnitsText = savedInstanceState.getCharSequence(SAVE_INSTANCE_KEY_UNITS, null);
            this.mFractionSeparator = savedInstanceState.getCharSequence(SAVE_INSTANCE_KEY_FRACTION_SEPARATOR, null);
            this.mMajorNumberPickerFormatter = loadInstanceOfNumberFormatter(savedInstanceState, SAVE_INSTANCE_KEY_MAJOR_FORMATTER);
            this.mMinorNumberPickerFormatter = loadInstanceOfNumberFormatter(savedInstanceState, SAVE_INSTANCE_KEY_MINOR_FORMATTER);
        }
    }

    /**
     * Reads the class from key + "_CLASS" and the bytes from key, then has the Smile mapper
     * rebuild the formatter. Anything missing or failing yields null, which makes onCreateView
     * fall back to defaults.
     */
    private NumberPicker.Formatter loadInstanceOfNumberFormatter(Bundle bundle, String instanceKey) {
        NumberPicker.Formatter resultFormatter = null;
        Class<? extends NumberPicker.Formatter> resultFormatterClass = null;
        final ObjectMapper mapper = ObjectMapperProvider.getSharedSmileInstance();
        try {
            resultFormatterClass = (Class<? extends NumberPicker.Formatter>) bundle.getSerializable(instanceKey + "_CLASS");
            final byte[] instanceBytes = bundle.getByteArray(instanceKey);
            if (instanceBytes != null && resultFormatterClass != null) {
                resultFormatter = mapper.readValue(instanceBytes, resultFormatterClass);
            }
        } catch (Throwable throwable) {
            Log.e(LOG_TAG, "Could not deserialize number formatter of class \"" + resultFormatterClass + "\" using Jackson!", throwable);
        }
        return resultFormatter;
    }

    private void saveInstanceOfNumberFormatter(Bundle bundle, String instanceKey, NumberPicker.Formatter formatter) {
        final ObjectMapper mapper = ObjectMapperProvider.getSharedSmileInstance();
        try {
            // A null formatter writes nothing, so loading the same key later returns null.
            if (formatter != null) {
                final byte[] instanceBytes = mapper.writeValueAsBytes(formatter);
                bundle.putSerializable(instanceKey + "_CLASS", formatter.getClass());
                bundle.putByteArray(instanceKey, instanceBytes);
            }
        } catch (Throwable throwable) {
            Log.e(LOG_TAG, "Could not serialize number formatter using Jackson!", throwable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clamps to the current range before pushing into the pickers, so call setValueRange first
     * when both change.
     */
    public void setValue(double mValue) {
        this.mValue = mValue;
        if (mValue < mMinValue) {
            this.mValue = mMinValue;
        }
        if (this.mValue > mMaxValue) {
            this.mValue = mMaxValue;
        }
        setValueIntoPickers(this.mValue);
    }

    public double getValue() {
        return mValue;
    }

    /**
     * Both bounds are rounded up to whole numbers. With a fraction range, max is lowered by
     * 1/10000 so the top whole number is the last major position: min 0.5 and max 9.2 become 1 and
     * 9.9999, and the major picker spans 1 to 9.
     */
    public void setValueRange(double minValue, double maxValue) {
        mMinValue = Math.ceil(Math.min(minValue, maxValue));
        mMaxValue = Math.ceil(Math.max(minValue, maxValue));
        if (getFractionRange() > 0) {
            // Repeated calls keep the bound stable, because ceil(9.9999) is 10 again. Setting the
            // fraction range to 0 afterwards restores 10.
            mMaxValue -= 1.0d / 10000;
        }
        if (mMajorNumberPicker != null) {
            mMajorNumberPicker.setMinValue((int) mMinValue);
            mMajorNumberPicker.setMaxValue((int) mMaxValue);
        }
    }

    public void setFractionSeparator(CharSequence fractionSeparator) {
        this.mFractionSeparator = fractionSeparator;
        if (mFractionSignTextView != null) {
            CharSequence displayedFractionSeparator;
            // A null separator shows the default locale's decimal separator character.
            if (fractionSeparator == null) {
                displayedFractionSeparator = "" + DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();
            } else {
                displayedFractionSeparator = fractionSeparator;
            }
            mFractionSignTextView.setText(displayedFractionSeparator);
        }
    }

    public double getMaxValue() {
        return mMaxValue;
    }

    public double getMinValue() {
        return mMinValue;
    }

    public void setFractionRange(int fractionRange) {
        this.mFractionRange = fractionRange;
        // Re-runs setValueRange so the max offset is added or removed to match the new range.
        setValueRange(mMinValue, mMaxValue);
        if (mFractionSignTextView != null) {
            mFractionSignTextView.setVisibility(mFractionRange > 0 ? View.VISIBLE : View.GONE);
        }
        if (mMinorNumberPicker != null) {
            if (mFractionRange > 0) {
                if (mMinorNumberPickerFormatter == null) {
                    mMinorNumberPicker.setFormatter(createDefaultFractionFormatter());
                }
                mMinorNumberPicker.setMinValue(0);
                // Minor positions run 0 to range-1; range 4 gives steps 0..3, read as 0, .25, .5
                // and .75.
                mMinorNumberPicker.setMaxValue(Math.max(0, mFractionRange - 1));
                mMinorNumberPicker.setVisibility(View.VISIBLE);
            } else {
                mMinorNumberPicker.setVisibility(View.GONE);
            }
        }
    }

    public int getFractionRange() {
        return mFractionRange;
    }

    public void setUnitsText(CharSequence unitsText) {
        this.mUnitsText = unitsText;
        if (mUnitsTextView != null) {
            mUnitsTextView.setText(unitsText);
            // The label is hidden when the units text is null or empty.
            mUnitsTextView.setVisibility(mUnitsText != null && mUnitsText.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public CharSequence getUnitsText() {
        return mUnitsText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mRootView = inflater.inflate(R.layout.fragment_dialog_number_picker, container, false);
        mNumberPickersContainer = (ViewGroup) mRootView.findViewById(R.id.container_number_pickers);
        // View state saving is off for the container and both pickers, so their positions come
        // only from the fragment's fields, which onCreate restores.
        mNumberPickersContainer.setSaveEnabled(false);
        mMajorNumberPicker = (NumberPicker) mNumberPickersContainer.findViewById(R.id.number_picker_major);
        mMajorNumberPicker.setSaveEnabled(false);
        mMajorNumberPicker.setOnValueChangedListener(mOnNumberPickerValueChangeListener);
        mMinorNumberPicker = (NumberPicker) mNumberPickersContainer.findViewById(R.id.number_picker_minor);
        mMinorNumberPicker.setSaveEnabled(false);
        mMinorNumberPicker.setOnValueChangedListener(mOnNumberPickerValueChangeListener);
        mFractionSignTextView = (TextView) mNumberPickersContainer.findViewById(R.id.text_view_fraction_sign);
        mUnitsTextView = (TextView) mNumberPickersContainer.findViewById(R.id.text_view_units);
        mDoneActionView = mRootView.findViewById(R.id.action_done);
        mResetActionView = mRootView.findViewById(R.id.action_reset);
        // Re-applies every stored setting to the new views, since setters called earlier had no
        // views to update.
        setResettable(mResettable);
        setFractionSeparator(mFractionSeparator);
        setUnitsText(mUnitsText);
        setFractionRange(mFractionRange);
        setValueRange(mMinValue, mMaxValue);
        // Runs after both pickers have their ranges, because NumberPicker.setValue works against
        // the picker's current min and max.
        setValueIntoPickers(mValue);
        try {
            // The major picker stops at its ends, while the minor picker wraps from its last step
            // back to 0.
            mMajorNumberPicker.setWrapSelectorWheel(false);
        } catch (Throwable throwable) {
            Log.w(LOG_TAG, "Could not setup wrap selector wheel!", throwable);
        }
        mMajorNumberPicker.setFormatter(mMajorNumberPickerFormatter);
        try {
            mMinorNumberPicker.setWrapSelectorWheel(true);
        } catch (Throwable throwable) {
            Log.w(LOG_TAG, "Could not setup wrap selector wheel!", throwable);
        }
        mMinorNumberPicker.setFormatter(mMinorNumberPickerFormatter != null ? mMinorNumberPickerFormatter : createDefaultFractionFormatter());
        fixThePicker(mMajorNumberPicker);
        fixThePicker(mMinorNumberPicker);
        mDoneActionView.setOnClickListener(mOnDoneActionClickListener);
        mResetActionView.setOnClickListener(mOnResetActionClickListener);
        return mRootView;
    }

    /**
     * Uses reflection to reach NumberPicker's private "mInputText" EditText, clears its input
     * filters and makes it non-focusable so the value cannot be typed. Any failure, such as the
     * field being absent, is logged and the picker stays as it was.
     */
    private void fixThePicker(NumberPicker picker) {
        try {
            final Field inputTextField = NumberPicker.class.getDeclaredField("mInputText");
            inputTextField.setAccessible(true);
            final EditText editText = (EditText) inputTextField.get(picker);
            editText.setFilters(new InputFilter[0]);
            editText.setFocusable(false);
        }
        catch (Throwable throwable) {
            Log.e(LOG_TAG, throwable);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
        mMajorNumberPicker = null;
        mMinorNumberPicker = null;
        mFractionSignTextView = null;
        mUnitsTextView = null;
        mNumberPickersContainer = null;
        mDoneActionView = null;
        mResetActionView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble(SAVE_INSTANCE_KEY_VALUE, mValue);
        outState.putDouble(SAVE_INSTANCE_KEY_MIN_VALUE, mMinValue);
        outState.putDouble(SAVE_INSTANCE_KEY_MAX_VALUE, mMaxValue);
        outState.putInt(SAVE_INSTANCE_KEY_FRACTION_RANGE, mFractionRange);
        outState.putBoolean(SAVE_INSTANCE_KEY_RESETTABLE, mResettable);
        // Null separator and units are left out, so onCreate restores them as null.
        if (mFractionSeparator != null) {
            outState.putCharSequence(SAVE_INSTANCE_KEY_FRACTION_SEPARATOR, mFractionSeparator);
        }
        if (mUnitsText != null) {
            outState.putCharSequence(SAVE_INSTANCE_KEY_UNITS, mUnitsText);
        }
        saveInstanceOfNumberFormatter(outState, SAVE_INSTANCE_KEY_MAJOR_FORMATTER, mMajorNumberPickerFormatter);
        saveInstanceOfNumberFormatter(outState, SAVE_INSTANCE_KEY_MINOR_FORMATTER, mMinorNumberPickerFormatter);
    }

    private void setValueIntoPickers(double value) {
        // Uses floor, not truncation, so negatives split correctly: -1.25 with range 4 gives major
        // -2 and fraction round(4 * 0.75) = 3.
        int mainPart = (int) Math.floor(value);
        // Splits the value into picker positions, rounding down for the major part. With
        // fraction range 10, 2.95 gives major 2 and round(9.5) = 10, which equals the range, so it
        // carries to major 3 and minor 0.
        int fractionPart = (int) Math.round(getFractionRange() * (value - mainPart));
        if (getFractionRange() > 0) {
            if (fractionPart == getFractionRange()) {
                // If carrying would pass the max, the fraction is held at its last step instead.
                // With max 9.9999 and range 10, value 9.96 shows 9 and 9.
                if (mainPart + 1 > mMaxValue) {
                    fractionPart = getFractionRange() - 1;
                } else {
                    ++mainPart;
                    fractionPart = 0;
                }
            }
        }
        // The minor picker is only set when fractions are enabled; otherwise it is hidden and its
        // position is ignored.
        if (mMinorNumberPicker != null) {
            if (getFractionRange() > 0) {
                mMinorNumberPicker.setValue(fractionPart);
            }
        }
        if (mMajorNumberPicker != null) {
            mMajorNumberPicker.setValue(mainPart);
        }
    }

    /**
     * Reverses setValueIntoPickers: major 2 and minor 5 with range 10 give 2 + 5/10 = 2.5. Without
     * views it returns mValue unchanged.
     */
    private double getValueFromPickers() {
        if (mMajorNumberPicker == null && mMinorNumberPicker == null) {
            // nothing to do here, there's no picker to read values from...
            return mValue;
        }
        double resultingValue = 0;
        if (mMajorNumberPicker != null) {
            resultingValue += mMajorNumberPicker.getValue();
        }
        if (mMinorNumberPicker != null) {
            if (getFractionRange() > 0) {
                resultingValue += ((double) mMinorNumberPicker.getValue()) / getFractionRange();
            }
        }
        return resultingValue;
    }

    public void setOnValueSetListener(OnValueSetListener onValueSetListener) {
        this.mOnValueSetListener = onValueSetListener;
    }

    private View.OnClickListener mOnDoneActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnValueSetListener != null) {
                // getValue already reflects the pickers, because the change listener updates
                // mValue on every move.
                mOnValueSetListener.onValueSet(NumberPickerDialogFragment.this, getValue());
            }
            NumberPickerDialogFragment.this.dismiss();
        }
    };

    private View.OnClickListener mOnResetActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnValueSetListener != null) {
                // A null value tells the listener the value was reset.
                mOnValueSetListener.onValueSet(NumberPickerDialogFragment.this, null);
            }
            NumberPickerDialogFragment.this.dismiss();
        }
    };

    /**
     * Attached to both pickers, so a move on either one recomputes the whole value.
     */
    private NumberPicker.OnValueChangeListener mOnNumberPickerValueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mValue = getValueFromPickers();
        }
    };

    /**
     * newValue is the picked number from Done, or null from Reset.
     */
    public interface OnValueSetListener {
        void onValueSet(NumberPickerDialogFragment numberPickerDialogFragment, Double newValue);
    }

    /**
     * A static nested class, so it does not hold a reference to the fragment.
     */
    private static class StringFormatBasedFormatter implements NumberPicker.Formatter {
        private String mFormat;

        public StringFormatBasedFormatter(String format) {
            this.mFormat = format;
        }

        @Override
        public String format(int value) {
            // Formats a picker position with the stored pattern; "%02d" turns 5 into "05".
            return String.format(mFormat, value);
        }
    }

}
