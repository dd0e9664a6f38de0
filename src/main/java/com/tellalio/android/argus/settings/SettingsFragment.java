/*
 * Settings screen built on OptionsFragment. Each public add method calls the OptionsFragment
 * method of the same name and adds a false argument, in the third slot in most calls. The calories
 * overload names that slot allowDelete, so no option added here gets that flag. Array overloads
 * turn the options array into a list first. The fragment supplies its layout and keeps its
 * instance when its activity is recreated.
 */
package com.tellalio.android.argus.settings;

import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.NumberPicker;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.settings.stepcounting.BeforeOptionCheckedListener;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SettingsFragment extends OptionsFragment {

    @Override
    protected int getViewLayoutResourceId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a retained instance the fragment is not destroyed and recreated along with its
        // activity, so this onCreate runs once for the instance rather than on each rotation.
        setRetainInstance(true);
    }

    public View addOptionWithTextValue(int id, boolean alignTop, CharSequence title, CharSequence value, Uri iconUri) {
        // Text options take alignTop where most other kinds here take a vertical flag.
        return super.addOptionWithTextValue(id, alignTop, false, title, value, iconUri);
    }

    public View addOptionWithEditTextValue(int id, boolean password, CharSequence title, CharSequence value, Uri iconUri) {
        return super.addOptionWithEditTextValue(id, password, false, title, value, iconUri);
    }

    public void addOptionWithChoiceValue(int id, boolean multipleChoice, CharSequence title, Integer choiceCount, CharSequence[] options, boolean required) {
        // A null array passes on as null; otherwise Arrays.asList gives a fixed-size list backed
        // by the array, so later writes to the array show through the list.
        super.addOptionWithChoiceValue(id, multipleChoice, false, title, choiceCount,
                options != null ? Arrays.asList(options) : null, required);
    }

    public void addOptionWithChoiceValue(int id, boolean multipleChoice, CharSequence title, Integer choiceCount, List<CharSequence> options, boolean required) {
        super.addOptionWithChoiceValue(id, multipleChoice, false, title, choiceCount, options, required);
    }

    public void addOptionWithRadioChoiceValue(int id, boolean vertical,
                                                 CharSequence title, Integer choiceCount, CharSequence[] options) {
        // Same array handling as the choice overload above.
        super.addOptionWithRadioChoiceValue(id, vertical, false, title, choiceCount,
                options != null ? Arrays.asList(options) : null);
    }

    public void addOptionWithRadioChoiceValue(int id, boolean vertical,
                                              CharSequence title, Integer choiceCount, List<CharSequence> options) {
        super.addOptionWithRadioChoiceValue(id, vertical, false, title, choiceCount, options);
    }

    public void addOptionWithSwitchValue(int id, boolean vertical, CharSequence title, boolean checked, BeforeOptionCheckedListener listener) {
        // This overload also hands the listener on; the one below passes none.
        super.addOptionWithSwitchValue(id, vertical, false, title, checked, listener);
    }

    public void addOptionWithSwitchValue(int id, boolean vertical, CharSequence title, boolean checked) {
        super.addOptionWithSwitchValue(id, vertical, false, title, checked);
    }

    public void addOptionWithDateTimeValue(int id, boolean hasTimePart, CharSequence title,
                                              Date minDate, Date maxDate, Date defaultValue, Date currentValue, TimeZone timeZone, int valueTextViewId) {

        // Calls the OptionsFragment overload that takes no display format; the next overload
        // passes displayFormat as well.
        super.addOptionWithDateTimeValue(id, hasTimePart, false, title, minDate, maxDate, defaultValue, currentValue, timeZone, valueTextViewId);
    }

    public void addOptionWithDateTimeValue(int id, boolean hasTimePart, CharSequence title, Date minDate, Date maxDate, Date defaultValue, Date currentValue, TimeZone timeZone, int valueTextViewId, SimpleDateFormat displayFormat) {
        super.addOptionWithDateTimeValue(id, hasTimePart, false, title, minDate, maxDate, defaultValue, currentValue, timeZone, valueTextViewId, displayFormat);
    }

    public void addOptionWithDurationValue(int id, boolean vertical, CharSequence title, Long value) {
        super.addOptionWithDurationValue(id, vertical, false, title, value);
    }

    public void addOptionWithEditableTextValue(int id, boolean vertical, boolean isSingleLine, CharSequence title, CharSequence textValue, CharSequence hint, int minLength, int maxLength) {
        // The hint, minLength and maxLength pass through as given, with no check here on their
        // values.
        super.addOptionWithEditableTextValue(id, vertical, false, isSingleLine, title, textValue, hint, minLength, maxLength);
    }

    public void addOptionWithEditableTextValue(int id, boolean vertical, boolean editable, CharSequence title, CharSequence textValue) {
        // This overload fills in more itself: editable goes in the second slot and vertical in the
        // fourth, the hint is null, and the input type and IME action are fixed to plain text and
        // Done.
        super.addOptionWithEditableTextValue(id, editable, false, vertical, title, textValue, null, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE);
    }

    public void addOptionWithNumberValue(int id, boolean vertical, CharSequence title, Double value, double minVal, double maxVal, double delta, int decimalPlaces, CharSequence unit, UnitsConverter unitsConverter, NumberPicker.Formatter formatter, NumberPicker.Formatter labelFormatter) {
        // Range, step, decimal places, unit, converter and both formatters pass through unchanged.
        super.addOptionWithNumberValue(id, vertical, false, title, value, minVal, maxVal, delta, decimalPlaces, unit, unitsConverter, formatter, labelFormatter);
    }

    @Override
    public void addOptionWithNumberValueCalories(int id, boolean vertical, boolean allowDelete, CharSequence title, Double value, double minVal, double maxVal, double delta, int decimalPlaces, CharSequence unit, UnitsConverter unitsConverter, NumberPicker.Formatter formatter, NumberPicker.Formatter labelFormatter, boolean isCalories) {
        // The allowDelete parameter is not forwarded; false goes in its place, as in the other
        // methods here.
        super.addOptionWithNumberValueCalories(id, vertical, false, title, value, minVal, maxVal, delta, decimalPlaces, unit, unitsConverter, formatter, labelFormatter, isCalories);
    }

}
