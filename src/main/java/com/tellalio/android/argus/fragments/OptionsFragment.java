/*
 * Shows a vertical list of setting rows (switch, read-only text, spinner, radio group, date-time,
 * duration, number and editable text), keeps each row's value in a map keyed by option id, and
 * reports user edits to one listener. Subclasses supply a layout and call the add methods: each
 * one stores an OptionValue in mOptionsValues and, when a view exists, builds a row that
 * addOptionViewAtCorrectIndex inserts in id order between separators. Because the instance is
 * retained, the map outlives the view, and onCreateView rebuilds every row from it. Date, time,
 * duration and number edits go through child dialog fragments that carry the option id in their
 * arguments. Their results, like direct widget edits, pass through the on*ValueChanged handlers,
 * which update the model, refill the row while an ignore flag is set, and then notify the
 * listener.
 */
package com.tellalio.android.argus.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.common.NumberOptionFilter;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.fragments.option_value_fillers.CheckableChoiceOptionValueViewFiller;
import com.tellalio.android.argus.fragments.option_value_fillers.ChoiceOptionValueViewFiller;
import com.tellalio.android.argus.fragments.option_value_fillers.DateTimeOptionValueViewFiller;
import com.tellalio.android.argus.fragments.option_value_fillers.DurationOptionValueViewFiller;
import com.tellalio.android.argus.fragments.option_value_fillers.EditableTextOptionValueViewFiller;
import com.tellalio.android.argus.fragments.option_value_fillers.NumberOptionValueViewFiller;
import com.tellalio.android.argus.fragments.option_value_fillers.OptionValueViewFiller;
import com.tellalio.android.argus.fragments.option_value_fillers.SwitchOptionValueViewFiller;
import com.tellalio.android.argus.fragments.option_value_fillers.TextOptionValueViewFiller;
import com.tellalio.android.argus.fragments.option_value_types.ChoiceOptionValue;
import com.tellalio.android.argus.fragments.option_value_types.DateTimeOptionValue;
import com.tellalio.android.argus.fragments.option_value_types.EditableTextOptionValue;
import com.tellalio.android.argus.fragments.option_value_types.NumberOptionValue;
import com.tellalio.android.argus.fragments.option_value_types.OptionValue;
import com.tellalio.android.argus.settings.stepcounting.BeforeOptionCheckedListener;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.framework.DisposableFragment;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import hell.layouts.CheckablesGroup;
import hell.views.RadioButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Abstract base for option screens. A subclass overrides getViewLayoutResourceId and adds options
 * by id; the id decides both the row's position and which model entry a user edit updates.
 */
public abstract class OptionsFragment extends DisposableFragment {

    private static final String LOG_TAG = "OptionsFragment";

    /**
     * Value type codes stored inside each OptionValue. restoreInstanceOptionValueView switches on
     * them to choose the row layout and filler when rows are rebuilt.
     */
    private static final int OPTION_CELL_TYPE_SWITCH_VALUE = 1;
    private static final int OPTION_CELL_TYPE_EDIT_TEXT_VALUE = 2;
    /**
     * The text type shares code 2 with the edit-text type, so values of either kind are rebuilt as
     * read-only text rows.
     */
    private static final int OPTION_CELL_TYPE_TEXT_VALUE = OPTION_CELL_TYPE_EDIT_TEXT_VALUE;
    private static final int OPTION_CELL_TYPE_DATE_TIME_VALUE = 3;
    private static final int OPTION_CELL_TYPE_DURATION_VALUE = 4;
    private static final int OPTION_CELL_TYPE_NUMBER_VALUE = 5;
    private static final int OPTION_CELL_TYPE_EDITABLE_TEXT_VALUE = 6;
    private static final int OPTION_CELL_TYPE_CHOICE_VALUE = 7;
    private static final int OPTION_CELL_TYPE_RADIO_CHOICE_VALUE = 8;

    /**
     * Key of the option id inside the user-info bundle that each picker dialog carries in its
     * arguments. The pickers' set listeners read it back to know which option to update, and it
     * survives the dialog being recreated.
     */
    private static final String KEY_OPTION_ID = "OPTION ID";
    /**
     * These tags are used both to show picker dialogs in the child fragment manager and to find
     * them again. The lookup stops a second tap from opening another dialog and lets restored
     * dialogs be re-bound.
     */
    private static final String FRAGMENT_TAG_TIME_PICKER = "TIME PICKER";
    private static final String FRAGMENT_TAG_DATE_PICKER = "DATE PICKER";
    private static final String FRAGMENT_TAG_DURATION_PICKER = "DURATION PICKER";
    private static final String FRAGMENT_TAG_NUMBER_PICKER = "NUMBER PICKER";
    private static final String KEY_USER_INFO = "USER INFO";
    /**
     * Key under which the separators flag is read from arguments and written to saved state.
     */
    private static final String EXTRA_SEPARATORS_ENABLED = "SEPARATORS ENABLED";

    /**
     * Year limits for the date picker. A current date at or beyond either limit makes the date
     * click handler fall back to the default date, and the offered year range is clamped into
     * these limits.
     */
    private static final int DATE_PICKER_MIN_YEAR = 1902;
    private static final int DATE_PICKER_MAX_YEAR = 2037;

    /**
     * Receiver of user edits and launch-Uri taps coming from any row.
     */
    public interface OnOptionValueChangeListener {
        /**
         * Receives the raw values before and after the change: Boolean, CharSequence, Date, Long,
         * Double in SI units, or Integer index, as stored in the option's OptionValue.
         */
        void onOptionValueChanged(OptionsFragment optionsFragment, int optionId, Object oldValue, Object newValue);

        /**
         * Return true when the Uri was handled here; false makes the fragment launch it through
         * ParseDeepLinkActivity.
         */
        boolean onOptionValueLaunchUri(OptionsFragment optionsFragment, int optionId, Uri launchUri);
    }

    /**
     * Row container found in the subclass layout. It is null whenever no view exists, and each add
     * method checks it to decide whether to build a row now or leave that to onCreateView.
     */
    protected LinearLayout mOptionsContainer;

    /**
     * Model of all options, keyed by option id. It is the source from which rows are rebuilt and
     * to which picker results are applied. Adding an option under an id that is already present
     * replaces the entry.
     */
    public final HashMap<Integer, OptionValue> mOptionsValues = new HashMap<>();

    /**
     * Each flag is set only while a change handler refills its row. This keeps the switch, spinner
     * or text-watcher callback fired by that programmatic refill from committing the value a
     * second time and recursing.
     */
    private boolean mIgnoreOnSwitchChangeEvent;
    private boolean mIgnoreOnSpinnerChangeEvent;
    private boolean mIgnoreOnTextChangeEvent;
    /**
     * Placeholders shown by date-time rows when there is no value. They are built in
     * setupDataFormatters together with the matching formats, so their widths match.
     */
    private String mDateNoValue;
    private String mTimeNoValue;
    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mTimeFormat;
    /**
     * May be null. In that case changes are still stored but not reported, and Uri taps fall
     * through to the deep-link launch.
     */
    private OnOptionValueChangeListener mOnOptionValueChangeListener;

    /**
     * Taken from saved state or arguments, defaulting to true, and written back in
     * onSaveInstanceState. Separator visibility itself is decided by showSeparators.
     */
    private boolean mSeparatorsEnabled;

    /**
     * Created in onCreateView and cleared in onDestroyView together with the container. Row
     * builders run only while the container is set, so they can always use it.
     */
    protected TintDrawableHelper mTintDrawableHelper;
    /**
     * Built in setupDataFormatters and passed to the filler of each duration row.
     */
    protected DurationFormatter mDurationFormatter;


    /**
     * Formatters are built before super.onCreate, and restored picker dialogs are re-bound to this
     * fragment's listeners after it. Listener objects are not part of a dialog's saved arguments.
     */
    public void onCreate(Bundle savedInstanceState) {
        setupDataFormatters();
        super.onCreate(savedInstanceState);
        reconnectFragmentListeners();
        // Retaining the instance keeps mOptionsValues and the listener fields across configuration
        // changes, so onCreateView can rebuild the rows without the subclass adding its options
        // again.
        setRetainInstance(true);

        // Saved state takes precedence over arguments; with neither, separators default to
        // enabled.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getArguments();
        mSeparatorsEnabled = extras != null ? extras.getBoolean(EXTRA_SEPARATORS_ENABLED, true) : true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;

        
        // A subclass that keeps the default 0 gets no view at all: onCreateView returns null and
        // no rows are built.
        final int optionsLayoutResource = this.getViewLayoutResourceId();
        if (optionsLayoutResource != 0) {
            rootView = inflater.inflate(optionsLayoutResource, container, false);
            // The helper and container are set before any row is restored, because the row
            // builders tint through the helper and insert into the container.
            mTintDrawableHelper = new TintDrawableHelper(inflater.getContext());
            mOptionsContainer = (LinearLayout) rootView.findViewById(R.id.options_container);

            // if restoring/if mOptionsValues was already retrieved then show their respective views.
            if (mOptionsValues != null && !mOptionsValues.isEmpty()) {
                // Copying the keys into a TreeSet rebuilds the rows in ascending id order, so each
                // new row is appended after the ones already placed.
                TreeSet<Integer> keys = new TreeSet<>(mOptionsValues.keySet());

                for (Integer optionId : keys) {
                    OptionValue optionValue = mOptionsValues.get(optionId);
                    restoreInstanceOptionValueView(optionId, optionValue);
                }
            }
        }

        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the flag lets onCreate prefer it over the original arguments after recreation.
        outState.putBoolean(EXTRA_SEPARATORS_ENABLED, mSeparatorsEnabled);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With both cleared, later add and set calls only update the model, and
        // findOptionViewHolderWithID returns null until a new view is created.
        mTintDrawableHelper = null;
        mOptionsContainer = null;
    }

    /**
     * Override to return a layout that contains a LinearLayout with id options_container. The rows
     * are inserted into it.
     */
    protected int getViewLayoutResourceId() {
        return 0;
    }

    public void setOnOptionValueChangeListener(OnOptionValueChangeListener onOptionValueChangeListener) {
        mOnOptionValueChangeListener = onOptionValueChangeListener;
    }

    /**
     * Builds a numeric date pattern and matching placeholder from the device's date field order,
     * picks a 12- or 24-hour time pattern and placeholder, and creates the duration formatter. It
     * must run before any date-time or duration row is built, since those fillers capture these
     * fields.
     */
    private void setupDataFormatters() {
        char[] dateOrder;
        try {
            dateOrder = DateFormat.getDateFormatOrder(getActivity());
        } catch (Throwable e) {
            // workaround for some devices bad order exception
            Log.w(LOG_TAG, "Bad order exception returned by OS method!", e);
            // If the platform call throws, the order falls back to month, day, year.
            dateOrder = "Mdy".toCharArray();
        }
        StringBuilder dateFormat = new StringBuilder();
        StringBuilder dateNoValue = new StringBuilder();
        // With order "Mdy", M gives "MM" and "--", then a slash; d gives "dd" and "--", then a
        // slash; y gives "yy" doubled to "yyyy" and "----". The result is the pattern "MM/dd/yyyy"
        // with placeholder "--/--/----", with no slash after the last field.
        for (int i = 0; i < dateOrder.length; ++i) {
            dateNoValue.append("--");
            dateFormat.append(dateOrder[i]).append(dateOrder[i]);

            // Double the year chips
            if ('y' == dateOrder[i]) {
                dateNoValue.append("--");
                dateFormat.append(dateOrder[i]).append(dateOrder[i]);
            }
            // Separate with a slash
            if (i < dateOrder.length - 1) {
                dateFormat.append('/');
                dateNoValue.append("/");
            }
        }

        mDateFormat = new SimpleDateFormat(dateFormat.toString());
        mDateNoValue = dateNoValue.toString();

        // The placeholder mirrors the pattern: "--:--" for "HH:mm", and "--:-- --" for "hh:mm a"
        // with its AM/PM marker.
        if (DateFormat.is24HourFormat(getActivity())) {
            mTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            mTimeNoValue = "--:--";
        } else {
            mTimeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            mTimeNoValue = "--:-- --";
        }

        mDurationFormatter = new DurationFormatter(false);
    }

    /**
     * Dialogs restored by the child fragment manager come back without their callbacks. Each one
     * found by its tag is given the matching listener field of this instance again; absent dialogs
     * are skipped.
     */
    private void reconnectFragmentListeners() {
        DatePickerDialog datePickerDialog = (DatePickerDialog) getChildFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG_DATE_PICKER);
        if (datePickerDialog != null) {
            datePickerDialog.setOnDateSetListener(mOnDateSetListener);
        }

        TimePickerDialog timePickerDialog = (TimePickerDialog) getChildFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG_TIME_PICKER);
        if (timePickerDialog != null) {
            timePickerDialog.setOnTimeSetListener(mOnTimeSetListener);
        }

        DurationPickerDialogFragment durationPickerDialogFragment =
                (DurationPickerDialogFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DURATION_PICKER);
        if (durationPickerDialogFragment != null) {
            durationPickerDialogFragment.setOnDurationSetListener(mOnDurationSetListener);
        }

        NumberPickerDialogFragment numberPickerDialogFragment =
                (NumberPickerDialogFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_NUMBER_PICKER);
        if (numberPickerDialogFragment != null) {
            numberPickerDialogFragment.setOnValueSetListener(mOnNumberPickerValueSetListener);
        }
    }

    /**
     * Rebuilds the row for one stored value from its type code; onCreateView calls it for every
     * entry. Switch rows are rebuilt without a before-checked listener, and date-time rows use the
     * fragment's own date format. Unknown codes build nothing and return false.
     */
    protected boolean restoreInstanceOptionValueView(int id, OptionValue optionValue) {
        // only switch and text options report true
        boolean found = true;
        switch (optionValue.getValueType()) {
            case OPTION_CELL_TYPE_SWITCH_VALUE:
                OptionValue<Boolean> booleanOptionValue = (OptionValue<Boolean>) optionValue;
                addOptionWithSwitchValueView(id, booleanOptionValue, null);
                break;
            case OPTION_CELL_TYPE_TEXT_VALUE:
                OptionValue<CharSequence> stringOptionValue = (OptionValue<CharSequence>) optionValue;
                addOptionWithTextValueView(id, stringOptionValue);
                break;
            case OPTION_CELL_TYPE_DATE_TIME_VALUE:
                DateTimeOptionValue dateTimeOptionValue = (DateTimeOptionValue) optionValue;
                addOptionWithDateTimeValueView(id, dateTimeOptionValue);
                found = false;
                break;
            case OPTION_CELL_TYPE_DURATION_VALUE:
                OptionValue<Long> durationOptionValue = (OptionValue<Long>) optionValue;
                addOptionWithDurationValueView(id, durationOptionValue);
                found = false;
                break;
            case OPTION_CELL_TYPE_NUMBER_VALUE:
                NumberOptionValue numberOptionValue = (NumberOptionValue) optionValue;
                addOptionWithNumberValueView(id, numberOptionValue);
                found = false;
                break;
            case OPTION_CELL_TYPE_EDITABLE_TEXT_VALUE:
                EditableTextOptionValue editableTextOptionValue = (EditableTextOptionValue) optionValue;
                addOptionWithEditableTextValueView(id, editableTextOptionValue);
                found = false;
                break;
            case OPTION_CELL_TYPE_CHOICE_VALUE:
                ChoiceOptionValue choiceOptionValue = (ChoiceOptionValue) optionValue;
                addOptionWithChoiceValueView(id, choiceOptionValue, false);
                found = false;
                break;
            case OPTION_CELL_TYPE_RADIO_CHOICE_VALUE:
                ChoiceOptionValue radioChoiceOptionValue = (ChoiceOptionValue) optionValue;
                addOptionWithRadioChoiceValueView(id, radioChoiceOptionValue);
                found = false;
                break;
            default:
                found = false;
                break;
        }
        return found;
    }


    /**
     * Add option view at correct index.
     * <p/>
     *
     * @param optionView Option view to be added.
     */
    protected void addOptionViewAtCorrectIndex(View optionView) {
        // Keeps rows sorted by option id. The scan skips children without an OptionViewHolder tag
        // (the separators). It stops at the row with the same id, which is then replaced in place,
        // or at the first row with a larger id, before which the new row goes. If neither is
        // found, i ends at childCount and the row is appended.
        OptionViewHolder optionViewHolder = (OptionViewHolder) optionView.getTag();
        int optionId = optionViewHolder.optionId;
        int childCount = mOptionsContainer.getChildCount();
        boolean optionViewTagFound = false;
        int i;
        for (i = 0; i < childCount; ++i) {
            View child = mOptionsContainer.getChildAt(i);
            Object viewTag = child.getTag();
            OptionViewHolder viewHolder;
            if (viewTag instanceof OptionViewHolder && (viewHolder = (OptionViewHolder) viewTag).optionId == optionId) {
                optionViewTagFound = true;
                break;
            }
            if (viewTag instanceof OptionViewHolder && ((OptionViewHolder) viewTag).optionId > optionId) {
                break;
            }
        }
        // Replacement swaps only the row, so the separators around it stay where they are.
        if (optionViewTagFound) {
            mOptionsContainer.removeViewAt(i);
            mOptionsContainer.addView(optionView, i);
        } else {
            // Example: with children [sep, 1, sep, 3, sep], adding id 2 stops at index 3 (row 3).
            // The row goes to index 3 and a separator to index 4, giving [sep, 1, sep, 2, sep, 3,
            // sep]. In an empty container a top separator goes to index 0 first and the row to
            // index 1.
            if (childCount == 0) {
                handleSeparators(i);
                i++;
            }

            mOptionsContainer.addView(optionView, i);

            // The new separator is placed directly after the new row, so every row is followed by
            // exactly one separator.
            handleSeparators(i + 1);
        }
    }

    /**
     * Inflates one separator into the container at the given index. It is visible or invisible
     * according to showSeparators, and an invisible separator still takes up its space.
     */
    private void handleSeparators(int index) {
        int separatorVisibility = showSeparators() ? View.VISIBLE : View.INVISIBLE;
        View separator = LayoutInflater.from(mOptionsContainer.getContext())
                .inflate(R.layout.horizontal_line_separator, mOptionsContainer, /*attach to root*/false);
        separator.setVisibility(separatorVisibility);
        mOptionsContainer.addView(separator, index);
    }

    private boolean showSeparators() {
        return true;
    }

    /**
     * Linear scan by id; returns null when there is no view or no row with that id.
     */
    protected View getViewForOptionId(int optionId) {
        int childCount = mOptionsContainer != null ? mOptionsContainer.getChildCount() : 0;
        View childView;
        Object viewTag;
        for (int i = 0; i < childCount; ++i) {
            childView = mOptionsContainer.getChildAt(i);
            viewTag = childView.getTag();
            if (viewTag instanceof OptionViewHolder && ((OptionViewHolder) viewTag).optionId == optionId) {
                return childView;
            }
        }
        return null;
    }

    /**
     * Walks up from any view inside a row to the row root, which is the first view (itself or an
     * ancestor) tagged with an OptionViewHolder. It returns null on reaching a parent that is not
     * a View, such as the window root, so the click listeners stop quietly for views outside any
     * row.
     */
    private View findOptionViewRoot(View childView) {
        while (childView != null && !(childView.getTag() instanceof OptionViewHolder)) {
            if (childView.getParent() instanceof View) {
                childView = (View) childView.getParent();
            } else {
                childView = null;
            }
        }
        return childView;
    }

    /**
     * Returns the holder of the row with this id, or null when there is no container or no such
     * row. The unchecked cast expects every child's tag to be either null or an OptionViewHolder.
     */
    private OptionViewHolder findOptionViewHolderWithID(int optionId) {
        int optionsContainerChildCount = mOptionsContainer != null ? mOptionsContainer.getChildCount() : 0;
        if (optionsContainerChildCount > 0) {
            View optionView;
            OptionViewHolder optionViewHolder;
            for (int i = 0; i < optionsContainerChildCount; ++i) {
                optionView = mOptionsContainer.getChildAt(i);
                optionViewHolder = (OptionViewHolder) optionView.getTag();
                if (optionViewHolder != null && optionViewHolder.optionId == optionId) {
                    return optionViewHolder;
                }
            }
        }
        return null;
    }

    /**
     * Overload without a before-checked hook, so touching the switch toggles it directly.
     */
    protected void addOptionWithSwitchValue(int id, boolean enabled, boolean optional,
                                            CharSequence optionName, boolean optionValue) {
        addOptionWithSwitchValue(id, enabled, optional, optionName, optionValue, null);
    }

    protected void addOptionWithSwitchValue(int id, boolean enabled, boolean optional, CharSequence optionName,
                                            boolean optionValue, BeforeOptionCheckedListener beforeChecked) {
        // Every add method follows the same order: build the value, store it under the id
        // (replacing any earlier entry), then build or replace its row only if a view exists.
        // Otherwise onCreateView builds the row later from the map.
        OptionValue<Boolean> booleanOptionValue = newOptionValueInstance(OPTION_CELL_TYPE_SWITCH_VALUE, enabled,
                optional, optionName, optionValue);
        mOptionsValues.put(id, booleanOptionValue);
        if (mOptionsContainer != null) {
            addOptionWithSwitchValueView(id, booleanOptionValue, beforeChecked);
        }
    }

    /**
     * Returns the new row, or null while no view exists. A non-null launch Uri makes the whole row
     * clickable; a tap offers the Uri to the listener first and otherwise opens it as a deep link.
     */
    protected View addOptionWithTextValue(int id, boolean enabled, boolean optional,
                                          CharSequence optionName, CharSequence optionValue, Uri launchUri) {
        OptionValue<CharSequence> stringOptionValue = newOptionValueInstance(OPTION_CELL_TYPE_TEXT_VALUE, enabled,
                optional, optionName, optionValue, launchUri);
        mOptionsValues.put(id, stringOptionValue);
        return mOptionsContainer == null ? null :
                addOptionWithTextValueView(id, stringOptionValue);
    }

    /**
     * Builds the same read-only text row, with the same type code, as addOptionWithTextValue.
     */
    protected View addOptionWithEditTextValue(int id, boolean enabled, boolean optional, CharSequence optionName,
                                              CharSequence optionValue, Uri launchUri) {
        OptionValue<CharSequence> stringOptionValue = newOptionValueInstance(OPTION_CELL_TYPE_TEXT_VALUE, enabled,
                optional, optionName, optionValue, launchUri);
        mOptionsValues.put(id, stringOptionValue);
        return mOptionsContainer == null ? null :
                addOptionWithTextValueView(id, stringOptionValue);
    }

    /**
     * selectedValue is an index into optionValues and is shown as checked only when it lies within
     * range. The stored value stays an index, updated whenever the user checks another button.
     */
    protected void addOptionWithRadioChoiceValue(int id, boolean enabled, boolean optional,
                                                 CharSequence optionName, Integer selectedValue,
                                                 List<CharSequence> optionValues) {
        ChoiceOptionValue radioChoiceOptionValue = newOptionValueInstance(OPTION_CELL_TYPE_RADIO_CHOICE_VALUE, enabled,
                optional, optionName, selectedValue, optionValues);
        mOptionsValues.put(id, radioChoiceOptionValue);
        if (mOptionsContainer != null) {
            addOptionWithRadioChoiceValueView(id, radioChoiceOptionValue);
        }
    }

    /**
     * overrideColors only switches to the padded spinner layout. The selection stored and reported
     * is the spinner position.
     */
    protected void addOptionWithChoiceValue(int id, boolean enabled, boolean optional,
                                            CharSequence optionName, Integer selectedValue, List<CharSequence> optionValues, boolean overrideColors) {
        ChoiceOptionValue choiceOptionValue = newOptionValueInstance(OPTION_CELL_TYPE_CHOICE_VALUE, enabled,
                optional, optionName, selectedValue, optionValues);
        mOptionsValues.put(id, choiceOptionValue);
        if (mOptionsContainer != null) {
            addOptionWithChoiceValueView(id, choiceOptionValue, overrideColors);
        }
    }

    /**
     * This overload shows the date part with the given dateFormat instead of the one built from
     * the device date order. The mode and time zone are stored on the value and used by the date
     * and time handlers.
     */
    protected void addOptionWithDateTimeValue(int optionId, boolean enabled, boolean optional, CharSequence optionName,
                                              Date value, Date defaultValue, Date minValue, Date maxValue, TimeZone timeZone,
                                              int mode, SimpleDateFormat dateFormat) {
        DateTimeOptionValue dateTimeValue = newOptionValueInstance(OPTION_CELL_TYPE_DATE_TIME_VALUE, enabled, optional,
                optionName, value, defaultValue, minValue, maxValue, timeZone, mode);
        mOptionsValues.put(optionId, dateTimeValue);
        if (mOptionsContainer != null) {
            addOptionWithDateTimeValueView(optionId, dateTimeValue, dateFormat);
        }
    }

    /**
     * Uses the date format built from the device date order in setupDataFormatters.
     */
    protected void addOptionWithDateTimeValue(int optionId, boolean enabled, boolean optional, CharSequence optionName,
                                              Date value, Date defaultValue, Date minValue, Date maxValue, TimeZone timeZone,
                                              int mode) {
        DateTimeOptionValue dateTimeValue = newOptionValueInstance(OPTION_CELL_TYPE_DATE_TIME_VALUE, enabled, optional,
                optionName, value, defaultValue, minValue, maxValue, timeZone, mode);
        mOptionsValues.put(optionId, dateTimeValue);
        if (mOptionsContainer != null) {
            addOptionWithDateTimeValueView(optionId, dateTimeValue);
        }
    }

    /**
     * The value, which may be null, is stored as-is and passed to the duration picker when the row
     * is tapped.
     */
    protected void addOptionWithDurationValue(int optionId, boolean enabled, boolean optional,
                                              CharSequence optionName, Long optionValue) {
        OptionValue<Long> durationValue = newOptionValueInstance(OPTION_CELL_TYPE_DURATION_VALUE, enabled, optional,
                optionName, optionValue);
        mOptionsValues.put(optionId, durationValue);
        if (mOptionsContainer != null) {
            addOptionWithDurationValueView(optionId, durationValue);
        }
    }

    /**
     * Value, default, min and max are stored in SI units. The converter turns them into display
     * units when the picker opens, and converts picked values back. A null converter is rejected
     * here because the number click handler uses it without a check.
     */
    protected void addOptionWithNumberValue(int id, boolean enabled, boolean optional,
                                            CharSequence optionName, Double optionValue, double defaultOptionValue,
                                            double minOptionValue, double maxOptionValue,
                                            int numberFractionRange, CharSequence decimalSeparator,
                                            UnitsConverter unitsConverter, NumberPicker.Formatter major,
                                            NumberPicker.Formatter minor) {
        if (unitsConverter == null) {
            throw new NullPointerException("UnitsConverter cannot be null!");
        }
        NumberOptionValue numberOptionValue = newOptionValueInstance(OPTION_CELL_TYPE_NUMBER_VALUE, enabled, optional,
                optionName, optionValue, defaultOptionValue,
                minOptionValue, maxOptionValue,
                numberFractionRange, decimalSeparator, unitsConverter,
                major, minor);
        mOptionsValues.put(id, numberOptionValue);
        if (mOptionsContainer != null) {
            addOptionWithNumberValueView(id, numberOptionValue);
        }
    }

    /**
     * Same as addOptionWithNumberValue, but builds the calories row, which has no name view.
     * useNumberOptionValueFiller selects NumberOptionFilter instead of the standard number filler.
     */
    protected void addOptionWithNumberValueCalories(int id, boolean enabled, boolean optional,
                                                            CharSequence optionName, Double optionValue, double defaultOptionValue,
                                                            double minOptionValue, double maxOptionValue,
                                                            int numberFractionRange, CharSequence decimalSeparator,
                                                            UnitsConverter unitsConverter, NumberPicker.Formatter major,
                                                            NumberPicker.Formatter minor, boolean useNumberOptionValueFiller) {
        if (unitsConverter == null) {
            throw new NullPointerException("UnitsConverter cannot be null!");
        }
        NumberOptionValue numberOptionValue = newOptionValueInstance(OPTION_CELL_TYPE_NUMBER_VALUE, enabled, optional,
                optionName, optionValue, defaultOptionValue,
                minOptionValue, maxOptionValue,
                numberFractionRange, decimalSeparator, unitsConverter,
                major, minor);
        mOptionsValues.put(id, numberOptionValue);
        if (mOptionsContainer != null) {
            addOptionWithNumberValueViewCalories(id, numberOptionValue, useNumberOptionValueFiller);
        }
    }

    /**
     * In continuous mode every text change is committed; otherwise the value is committed on the
     * editor action. Hint, input type and IME options are stored on the value.
     */
    protected void addOptionWithEditableTextValue(int id, boolean enabled, boolean optional,
                                                  boolean isContinuousUpdateModeEnabled, CharSequence optionName,
                                                  CharSequence optionValue, CharSequence optionDefaultHint,
                                                  int optionEditTextType, int optionEditTextImeOptions) {
        EditableTextOptionValue editableTextOptionValue =
                newOptionValueInstance(OPTION_CELL_TYPE_EDITABLE_TEXT_VALUE, enabled, optional,
                        isContinuousUpdateModeEnabled, optionName, optionValue, optionDefaultHint,
                        optionEditTextType, optionEditTextImeOptions);
        mOptionsValues.put(id, editableTextOptionValue);
        if (mOptionsContainer != null) {
            addOptionWithEditableTextValueView(id, editableTextOptionValue);
        }
    }

    /**
     * Binds the parts all rows share: the name text and the container click listener, then the
     * enabled state, then the value, both through the row's filler.
     */
    protected void basicViewHolderSetup(OptionViewHolder optionViewHolder, TextView optionNameView,
                                        OptionValue optionValue, View.OnClickListener optionOnClickListener) {
        if (optionNameView != null) {
            optionNameView.setText(optionValue.getName());
        }
        // The container listener is attached only when the launch Uri is neither null nor the
        // Uri.EMPTY instance, compared by reference. Without it, only the row's own widgets react
        // to taps.
        if (optionValue.getLaunchUri() != null && optionValue.getLaunchUri() != Uri.EMPTY) {
            optionViewHolder.optionView.setOnClickListener(optionOnClickListener);
        }
        optionViewHolder.setViewState(optionValue);
        optionViewHolder.fillView(optionValue);
    }

    // private option views helper methods.
    private void addOptionWithSwitchValueView(int id, final OptionValue optionValue,
                                              BeforeOptionCheckedListener beforeChecked) {
        if (mOptionsContainer != null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(mOptionsContainer.getContext());
            final View optionView = layoutInflater.inflate(R.layout.option_name_and_switch, mOptionsContainer, false);
            TextView optionNameView = (TextView) optionView.findViewById(R.id.text_view_name);
            SwitchCompat switchCompat = (SwitchCompat) optionView.findViewById(R.id.switch_compat);
            setupTitleAndValueAppearance(layoutInflater.getContext(), optionNameView, switchCompat);
            // Saving is turned off because every row reuses the same view ids, so the framework's
            // per-id state saving would mix rows up. Values come from mOptionsValues instead.
            optionView.setSaveEnabled(false);
            optionNameView.setSaveEnabled(false);
            switchCompat.setSaveEnabled(false);
            final OptionViewHolder optionViewHolder = new OptionViewHolder(id, optionView, optionNameView,
                    switchCompat, new SwitchOptionValueViewFiller());
            basicViewHolderSetup(optionViewHolder, optionNameView, optionValue, mOnSwitchContainerClickListener);
            if (beforeChecked != null) {
                // The touch listener consumes ACTION_DOWN, so the switch never receives the
                // gesture and does not toggle itself. The before-checked listener receives the
                // switch and decides what happens.
                switchCompat.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        beforeChecked.onOptionClicked(switchCompat);
                        return true;
                    }
                    return false;
                });
            }
            // The checked listener is attached after basicViewHolderSetup has filled the switch,
            // so the initial value is not reported as a change.
            switchCompat.setOnCheckedChangeListener(mOnSwitchCheckedChangeListener);

            // The tag must be set before insertion: addOptionViewAtCorrectIndex reads the id from
            // it, and findOptionViewRoot and the lookups by id depend on it.
            optionView.setTag(optionViewHolder);

            addOptionViewAtCorrectIndex(optionView);
        }
    }

    private View addOptionWithTextValueView(int id, OptionValue optionValue) {
        // By default a text row's tap launches its option's Uri.
        return addOptionWithTextValueView(id, optionValue, mOnUriClickListener);
    }

    private View addOptionWithTextValueView(int id, OptionValue optionValue, View.OnClickListener alternateOnClickListener) {
        if (mOptionsContainer == null) {
            return null;
        }
        final LayoutInflater layoutInflater = LayoutInflater.from(mOptionsContainer.getContext());
        final View optionView = layoutInflater.inflate(R.layout.option_name_and_value, mOptionsContainer, false);
        final TextView optionNameView = (TextView) optionView.findViewById(R.id.text_view_name);
        final TextView optionValueView = (TextView) optionView.findViewById(R.id.text_view_value);
        final ImageButton goToImageButton = (ImageButton) optionView.findViewById(R.id.img_go_to);
        setupTitleAndValueAppearance(layoutInflater.getContext(), optionNameView, optionValueView, goToImageButton);
        optionView.setSaveEnabled(false);
        optionNameView.setSaveEnabled(false);
        optionValueView.setSaveEnabled(false);
        final OptionViewHolder optionViewHolder = new OptionViewHolder(id, optionView, optionNameView,
                optionValueView, new TextOptionValueViewFiller());
        basicViewHolderSetup(optionViewHolder, optionNameView, optionValue, alternateOnClickListener);

        optionView.setTag(optionViewHolder);

        addOptionViewAtCorrectIndex(optionView);
        return optionView;
    }

    private void addOptionWithChoiceValueView(int id, ChoiceOptionValue optionValue, boolean overrideColors) {
        if (mOptionsContainer != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mOptionsContainer.getContext());
            View optionView = layoutInflater.inflate(R.layout.option_name_and_spinner, mOptionsContainer, false);
            // The padded layout replaces the default one, and the view inflated first is
            // discarded.
            if (overrideColors) {
                optionView = layoutInflater.inflate(R.layout.option_name_and_spinner_padding, mOptionsContainer, false);
            }
            TextView optionNameView = (TextView) optionView.findViewById(R.id.text_view_name);
            Spinner optionSpinner = (Spinner) optionView.findViewById(R.id.spinner_option);
            setupTitleAndValueAppearance(layoutInflater.getContext(), optionNameView, optionSpinner);
            optionView.setSaveEnabled(false);
            optionNameView.setSaveEnabled(false);
            optionSpinner.setSaveEnabled(false);
            final OptionViewHolder optionViewHolder = new OptionViewHolder(id, optionView, optionNameView,
                    optionSpinner, new ChoiceOptionValueViewFiller());
            basicViewHolderSetup(optionViewHolder, optionNameView, optionValue, mOnChoiceContainerClickListener);

            // Selections then go through onChoiceValueChanged, which refills the spinner under
            // mIgnoreOnSpinnerChangeEvent.
            optionSpinner.setOnItemSelectedListener(mOnSpinnerItemSelectedListener);

            optionView.setTag(optionViewHolder);

            addOptionViewAtCorrectIndex(optionView);
        }
    }

    private void addOptionWithRadioChoiceValueView(int id, ChoiceOptionValue optionValue) {
        if (mOptionsContainer == null) {
            return;
        }
        final LayoutInflater layoutInflater = LayoutInflater.from(mOptionsContainer.getContext());
        final View optionView = layoutInflater.inflate(R.layout.option_name_and_radio_group, mOptionsContainer, false);
        final TextView optionNameView = (TextView) optionView.findViewById(R.id.text_view_name);

        final CheckablesGroup optionRadioGroup = (CheckablesGroup) optionView.findViewById(R.id.checkables_group_option);
        optionRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        optionRadioGroup.setNestedCheckablesEnabled(true);
        final List<CharSequence> radioGroupValues = optionValue.getValues();
        RadioButton[] radioButtons = null;
        if (radioGroupValues != null) {
            radioButtons = new RadioButton[radioGroupValues.size()];
            // add weight sum equal to size to distribute and fill available width
            optionRadioGroup.setWeightSum(radioGroupValues.size());
            int index = 0;
            for (CharSequence radioGroupItem : radioGroupValues) {
                // wrap in a frame layout the radio button, to add the text to the left of it
                FrameLayout frameLayout = new FrameLayout(layoutInflater.getContext());
                // it needs a id, can't hav'em unique so make an assumption
                frameLayout.setId(0x7f000000 | index);
                frameLayout.setLayoutParams(new CheckablesGroup.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                // add the radio button
                RadioButton radioButton =
                        (RadioButton) layoutInflater.inflate(R.layout.option_radio_button, null, false);
                radioButton.setText(radioGroupItem);
                // Button ids equal their index. This is how a checked id maps to a position in
                // getValues, and how the container click finds the next button.
                radioButton.setId(index);
                radioButton.setEnabled(optionValue.isEnabled());
                radioButton.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.RIGHT | Gravity.CENTER_VERTICAL));
                frameLayout.addView(radioButton);
                optionRadioGroup.addView(frameLayout);
                radioButtons[index] = radioButton;
                ++index;
            }
        }
        setupTitleAndValueAppearance(layoutInflater.getContext(), optionNameView, radioButtons);
        // Example: with three values, a stored value of 1 checks the middle button. A null or
        // negative value, or 3 and above, leaves all buttons unchecked.
        if (radioButtons != null && optionValue.getValue() != null && optionValue.getValue() >= 0 && optionValue.getValue() < radioButtons.length) {
            radioButtons[optionValue.getValue()].setChecked(true);
        }

        optionView.setSaveEnabled(false);
        optionNameView.setSaveEnabled(false);
        optionRadioGroup.setSaveEnabled(false);

        final OptionViewHolder optionViewHolder = new OptionViewHolder(id, optionView, optionNameView,
                optionRadioGroup, new CheckableChoiceOptionValueViewFiller());
        basicViewHolderSetup(optionViewHolder, optionNameView, optionValue, mOnCheckablesGroupChoiceContainerClickListener);
        // The listener is attached after the initial check and fill, so the starting value is not
        // reported.
        optionRadioGroup.setOnItemCheckedChangeListener(mOnCheckablesGroupCheckedChangeListener);

        optionView.setTag(optionViewHolder);

        addOptionViewAtCorrectIndex(optionView);
    }

    private void addOptionWithDateTimeValueView(int id, DateTimeOptionValue optionValue) {
        if (mOptionsContainer != null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(mOptionsContainer.getContext());
            final View optionView = layoutInflater.inflate(R.layout.option_name_and_date_time, mOptionsContainer, false);
            TextView optionNameView = (TextView) optionView.findViewById(R.id.text_view_name);
            // The date and time buttons sit inside one container, which serves as the value view.
            // The container click listener searches it for the button to trigger.
            View optionDateTimeContainerView = optionView.findViewById(R.id.container_date_time_option);
            Button optionDateAction = (Button) optionView.findViewById(R.id.action_date);
            Button optionTimeAction = (Button) optionView.findViewById(R.id.action_time);
            setupTitleAndValueAppearance(optionView.getContext(), optionNameView, optionDateAction, optionTimeAction);
            optionView.setSaveEnabled(false);
            optionNameView.setSaveEnabled(false);
            optionDateAction.setSaveEnabled(false);
            optionDateTimeContainerView.setSaveEnabled(false);
            optionDateAction.setSaveEnabled(false);
            final OptionViewHolder optionViewHolder = new OptionViewHolder(id, optionView, optionNameView,
                    optionDateTimeContainerView, new DateTimeOptionValueViewFiller(
                    mTimeFormat, mTimeNoValue, mDateFormat, mDateNoValue));
            basicViewHolderSetup(optionViewHolder, optionNameView, optionValue, mOnDateTimeContainerClickListener);
            optionDateAction.setOnClickListener(mOnDateClickListener);
            optionTimeAction.setOnClickListener(mOnTimeClickListener);

            optionView.setTag(optionViewHolder);

            addOptionViewAtCorrectIndex(optionView);
        }
    }

    private void addOptionWithDateTimeValueView(int id, DateTimeOptionValue optionValue, SimpleDateFormat dateFormat) {
        if (mOptionsContainer != null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(mOptionsContainer.getContext());
            final View optionView = layoutInflater.inflate(R.layout.option_name_and_date_time, mOptionsContainer, false);
            TextView optionNameView = (TextView) optionView.findViewById(R.id.text_view_name);
            View optionDateTimeContainerView = optionView.findViewById(R.id.container_date_time_option);
            Button optionDateAction = (Button) optionView.findViewById(R.id.action_date);
            Button optionTimeAction = (Button) optionView.findViewById(R.id.action_time);
            setupTitleAndValueAppearance(optionView.getContext(), optionNameView, optionDateAction, optionTimeAction);
            optionView.setSaveEnabled(false);
            optionNameView.setSaveEnabled(false);
            optionDateAction.setSaveEnabled(false);
            optionDateTimeContainerView.setSaveEnabled(false);
            optionDateAction.setSaveEnabled(false);
            final OptionViewHolder optionViewHolder = new OptionViewHolder(id, optionView, optionNameView,
                    optionDateTimeContainerView, new DateTimeOptionValueViewFiller(
                    mTimeFormat, mTimeNoValue, dateFormat, mDateNoValue));
            basicViewHolderSetup(optionViewHolder, optionNameView, optionValue, mOnDateTimeContainerClickListener);
            optionDateAction.setOnClickListener(mOnDateClickListener);
            optionTimeAction.setOnClickListener(mOnTimeClickListener);

            optionView.setTag(optionViewHolder);

            addOptionViewAtCorrectIndex(optionView);
        }
    }

    private void addOptionWithDurationValueView(int id, OptionValue optionValue) {
        if (mOptionsContainer == null) {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(mOptionsContainer.getContext());
        // Duration and number rows share a layout with a name and one button that opens the
        // picker. The button is the value view, so a container tap can forward to it.
        View optionView = layoutInflater.inflate(R.layout.option_name_and_action, mOptionsContainer, false);
        TextView optionNameView = (TextView) optionView.findViewById(R.id.text_view_name);
        Button optionAction = (Button) optionView.findViewById(R.id.action_option);
        setupTitleAndValueAppearance(optionView.getContext(), optionNameView, optionAction);
        optionView.setSaveEnabled(false);
        optionNameView.setSaveEnabled(false);
        optionAction.setSaveEnabled(false);
        final OptionViewHolder optionViewHolder = new OptionViewHolder(id, optionView, optionNameView,
                optionAction, new DurationOptionValueViewFiller(mDurationFormatter));
        basicViewHolderSetup(optionViewHolder, optionNameView, optionValue, mOnSingleActionContainerClickListener);
        optionAction.setOnClickListener(mOnDurationClickListener);

        optionView.setTag(optionViewHolder);

        addOptionViewAtCorrectIndex(optionView);
    }

    private void addOptionWithNumberValueView(int id, NumberOptionValue optionValue) {
        if (mOptionsContainer == null) {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(mOptionsContainer.getContext());
        View optionView = layoutInflater.inflate(R.layout.option_name_and_action, mOptionsContainer, false);
        TextView optionNameView = (TextView) optionView.findViewById(R.id.text_view_name);
        Button optionAction = (Button) optionView.findViewById(R.id.action_option);
        setupTitleAndValueAppearance(layoutInflater.getContext(), optionNameView, optionAction);
        optionView.setSaveEnabled(false);
        optionNameView.setSaveEnabled(false);
        optionAction.setSaveEnabled(false);
        final OptionViewHolder optionViewHolder = new OptionViewHolder(id, optionView, optionNameView,
                optionAction, new NumberOptionValueViewFiller());
        basicViewHolderSetup(optionViewHolder, optionNameView, optionValue, mOnSingleActionContainerClickListener);
        optionAction.setOnClickListener(mOnNumberOptionClickListener);

        optionView.setTag(optionViewHolder);

        addOptionViewAtCorrectIndex(optionView);
    }

    private void addOptionWithNumberValueViewCalories(int id, NumberOptionValue optionValue, boolean useFiller) {
        if(mOptionsContainer != null) {
            // This variant has no name view. null is passed in its place, and basicViewHolderSetup
            // then skips setting a name.
            LayoutInflater layoutInflater = (LayoutInflater) mOptionsContainer.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View optionView = layoutInflater
                    .inflate(R.layout.option_name_and_action_calories, mOptionsContainer, false);
            Button optionAction = (Button) optionView.findViewById(R.id.action_option);
            setupTitleAndValueAppearance(layoutInflater.getContext(), null, optionAction);
            optionView.setSaveEnabled(false);
            optionAction.setSaveEnabled(false);
            final OptionViewHolder optionViewHolder;
            // useFiller selects NumberOptionFilter to fill the button; otherwise the standard
            // number filler is used.
            if (useFiller){
                optionViewHolder = new OptionViewHolder(id, optionView, null,
                        optionAction, new NumberOptionFilter());
            }else{
                optionViewHolder =
                        new OptionViewHolder(id, optionView, null, optionAction,
                                new NumberOptionValueViewFiller());
            }
            basicViewHolderSetup(optionViewHolder, null, optionValue, mOnSingleActionContainerClickListener);
            optionAction.setOnClickListener(mOnNumberOptionClickListener);

            optionView.setTag(optionViewHolder);

            addOptionViewAtCorrectIndex(optionView);
        }
    }

    private void addOptionWithEditableTextValueView(int id, EditableTextOptionValue optionValue) {
        if (mOptionsContainer == null) {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(mOptionsContainer.getContext());
        View optionView = layoutInflater.inflate(R.layout.option_name_and_edit_text, mOptionsContainer, false);
        TextView optionNameView = (TextView) optionView.findViewById(R.id.text_view_name);
        EditText optionEditText = (EditText) optionView.findViewById(R.id.edit_text_value);
        setupTitleAndValueAppearance(layoutInflater.getContext(), optionNameView, optionEditText);
        optionView.setSaveEnabled(false);
        optionNameView.setSaveEnabled(false);
        optionEditText.setSaveEnabled(false);
        // Only the IME options are applied here directly; the filler receives the whole value.
        optionEditText.setImeOptions(optionValue.getImeOptions());
        final OptionViewHolder optionViewHolder = new OptionViewHolder(id, optionView, optionNameView,
                optionEditText, new EditableTextOptionValueViewFiller());
        basicViewHolderSetup(optionViewHolder, optionNameView, optionValue, null);

        boolean optionIsContinuousUpdateModeEnabled = optionValue.isContinuousUpdateModeEnabled();
        if (optionIsContinuousUpdateModeEnabled) {
            // The watcher commits the text after every change.
            optionEditText.addTextChangedListener(new OptionTextWatcher(id));
        }

        // options 0 and 8 also commit on editor action
        if (!optionIsContinuousUpdateModeEnabled || id == 0 || id == 8) {
            // Without continuous mode, the text is committed only on an editor action; losing
            // focus does not commit it.
            optionEditText.setOnEditorActionListener(new OnOptionEditorActionListener(id));
        }
        optionEditText.setOnFocusChangeListener(mOnEditTextFocusChangeListener);
        // force update
        mOnEditTextFocusChangeListener.onFocusChange(optionEditText, optionEditText.isFocused());

        optionView.setTag(optionViewHolder);

        addOptionViewAtCorrectIndex(optionView);
    }

    /**
     * Only the go-to arrow is tinted here; the name and value text views are not styled. The
     * protected overloads let subclasses change row styling.
     */
    protected void setupTitleAndValueAppearance(Context context,
                                                TextView optionNameTextView, TextView optionValueTextView,
                                                ImageButton goToImageButton) {
        Drawable goToDrawable = mTintDrawableHelper.getControlDrawable(null, null, null,
                R.drawable.button_go_to_mtrl_am_alpha);
        if (goToImageButton != null) {
            goToImageButton.setImageDrawable(goToDrawable);
        }
    }

    private void setupTitleAndValueAppearance(Context context, TextView optionNameTextView,
                                              Spinner optionValueSpinner) {
    }

    /**
     * Each button gets its own drawable from the helper as its background. The varargs array may
     * be empty, in which case nothing is changed.
     */
    protected void setupTitleAndValueAppearance(Context context, TextView optionNameTextView,
                                                Button... optionValueButtons) {
        if (optionValueButtons != null) {
            for (Button optionValueButton : optionValueButtons) {
                Drawable backgroundDrawable = mTintDrawableHelper.getControlDrawable(null, null, null,
                        R.drawable.button_spinner_mtrl_am_alpha);
                optionValueButton.setBackground(backgroundDrawable);
            }
        }
    }

    private void setupTitleAndValueAppearance(Context context, TextView optionNameTextView,
                                              RadioButton... optionValueRadioButtons) {
        // Each radio button gets a freshly tinted button drawable; null entries are skipped.
        if (optionValueRadioButtons != null) {
            for (RadioButton radioButton : optionValueRadioButtons) {
                Drawable buttonDrawable = mTintDrawableHelper.getControlDrawable(null, null, null,
                        R.drawable.abc_btn_radio_material);
                if (radioButton != null) {
                    radioButton.setButtonDrawable(buttonDrawable);
                }
            }
        }
    }

    private void setupTitleAndValueAppearance(Context context, TextView optionNameTextView,
                                              EditText optionValueEditText) {
    }

    protected void setupTitleAndValueAppearance(Context context,
                                                TextView optionNameTextView, SwitchCompat optionSwitch) {
    }

    /**
     * Calls with a single Button resolve here, being more specific than the varargs overload, and
     * the button is wrapped in an array. A null button becomes an empty array, so nothing is
     * tinted.
     */
    private void setupTitleAndValueAppearance(Context context, TextView optionNameTextView,
                                              Button optionValueButton) {
        setupTitleAndValueAppearance(context, optionNameTextView,
                optionValueButton != null ? new Button[]{optionValueButton} : new Button[0]);
    }

    protected void setupTitleAndValueAppearance(Context context,
                                                TextView optionNameTextView, RadioButton optionValueRadioButton) {
        setupTitleAndValueAppearance(context, optionNameTextView,
                optionValueRadioButton != null ? new RadioButton[]{optionValueRadioButton} : new RadioButton[0]);
    }

    /**
     * Returns true only when a listener exists and reports that it handled the Uri.
     */
    protected boolean onOptionValueLaunchUri(int optionId, Uri launchUri) {
        return mOnOptionValueChangeListener != null ?
                mOnOptionValueChangeListener.onOptionValueLaunchUri(this, optionId, launchUri) : false;
    }

    /**
     * Every change handler follows this pattern: read the old value, store the new one, refill the
     * row if it exists, then notify the listener with both. For example, turning a switch on
     * reports false then true.
     */
    protected void onSwitchValueChanged(int optionId, boolean newValue) {
        OptionValue<Boolean> optionValue = mOptionsValues.get(optionId);
        Boolean oldValue = optionValue.getValue();
        optionValue.setValue(newValue);
        OptionViewHolder optionViewHolder = findOptionViewHolderWithID(optionId);
        if (optionViewHolder != null) {
            // The flag brackets the refill so that setting the switch programmatically does not
            // make mOnSwitchCheckedChangeListener commit and report the change a second time.
            mIgnoreOnSwitchChangeEvent = true;
            optionViewHolder.fillView(optionValue);
            mIgnoreOnSwitchChangeEvent = false;
        }
        if (mOnOptionValueChangeListener != null) {
            mOnOptionValueChangeListener.onOptionValueChanged(this, optionId, oldValue, newValue);
        }
    }

    /**
     * Called by the spinner and radio-group listeners with a position, or null for no selection.
     */
    private void onChoiceValueChanged(int optionId, Integer newValue) {
        ChoiceOptionValue choiceValue = (ChoiceOptionValue) mOptionsValues.get(optionId);
        Integer oldValue = choiceValue.getValue();
        choiceValue.setValue(newValue);
        OptionViewHolder optionViewHolder = findOptionViewHolderWithID(optionId);
        if (optionViewHolder != null) {
            mIgnoreOnSpinnerChangeEvent = true;
            optionViewHolder.fillView(choiceValue);
            mIgnoreOnSpinnerChangeEvent = false;
        }
        if (mOnOptionValueChangeListener != null) {
            mOnOptionValueChangeListener.onOptionValueChanged(this, optionId, oldValue, newValue);
        }
    }

    /**
     * Date, duration and number rows show their values on buttons without change listeners, so
     * these handlers need no ignore flag.
     */
    protected void onDateTimeValueChanged(int optionId, Date newValue) {
        OptionValue<Date> dateOptionValue = mOptionsValues.get(optionId);
        Date oldValue = dateOptionValue.getValue();
        dateOptionValue.setValue(newValue);
        OptionViewHolder optionViewHolder = findOptionViewHolderWithID(optionId);
        if (optionViewHolder != null) {
            optionViewHolder.fillView(dateOptionValue);
        }
        if (mOnOptionValueChangeListener != null) {
            mOnOptionValueChangeListener.onOptionValueChanged(this, optionId, oldValue, newValue);
        }
    }

    /**
     * newValue is already in SI units; the number picker listener converts it before calling here.
     */
    protected void onNumberValueChanged(int optionId, Double newValue) {
        NumberOptionValue numberOptionValue = (NumberOptionValue) mOptionsValues.get(optionId);
        Double oldValue = numberOptionValue.getValue();
        numberOptionValue.setValue(newValue);
        OptionViewHolder optionViewHolder = findOptionViewHolderWithID(optionId);
        if (optionViewHolder != null) {
            optionViewHolder.fillView(numberOptionValue);
        }
        if (mOnOptionValueChangeListener != null) {
            mOnOptionValueChangeListener.onOptionValueChanged(this, optionId, oldValue, newValue);
        }
    }

    protected void onDurationValueChanged(int optionId, long newValue) {
        OptionValue<Long> optionValue = mOptionsValues.get(optionId);
        Long oldValue = optionValue.getValue();
        optionValue.setValue(newValue);
        OptionViewHolder optionViewHolder = findOptionViewHolderWithID(optionId);
        if (optionViewHolder != null) {
            optionViewHolder.fillView(optionValue);
        }
        if (mOnOptionValueChangeListener != null) {
            mOnOptionValueChangeListener.onOptionValueChanged(this, optionId, oldValue, newValue);
        }
    }

    private void onEditTextValueChanged(int optionId, CharSequence newValue) {
        EditableTextOptionValue editableTextOptionValue = (EditableTextOptionValue) mOptionsValues.get(optionId);
        CharSequence oldValue = editableTextOptionValue.getValue();
        editableTextOptionValue.setValue(newValue);
        OptionViewHolder optionViewHolder = findOptionViewHolderWithID(optionId);
        if (optionViewHolder != null) {
            // Stops OptionTextWatcher from committing the text the filler writes back into the
            // field.
            mIgnoreOnTextChangeEvent = true;
            optionViewHolder.fillView(editableTextOptionValue);
            mIgnoreOnTextChangeEvent = false;
        }
        if (mOnOptionValueChangeListener != null) {
            mOnOptionValueChangeListener.onOptionValueChanged(this, optionId, oldValue, newValue);
        }
    }

    /**
     * Snapshot of raw values by id that leaves out options whose value is null. With no options at
     * all it returns the shared immutable empty map; otherwise it returns a new HashMap.
     */
    public Map<Integer, Object> getOptions() {
        Map<Integer, Object> optionValues;

        if (mOptionsValues != null && !mOptionsValues.isEmpty()) {
            optionValues = new HashMap<>();
            for (Map.Entry<Integer, OptionValue> optionEntry : mOptionsValues.entrySet()) {
                Object optionValue = optionEntry.getValue().getValue();
                if (optionValue != null) {
                    optionValues.put(optionEntry.getKey(), optionValue);
                }
            }
        } else {
            optionValues = Collections.emptyMap();
        }

        return optionValues;
    }

    /**
     * Updates the model and re-applies only the view state, not the value. Unknown ids are
     * ignored.
     */
    public void setOptionEnabled(int optionId, boolean enabled) {
        OptionValue optionValue = mOptionsValues.get(optionId);
        if (optionValue != null) {
            optionValue.setEnabled(enabled);
            OptionViewHolder optionViewHolder = findOptionViewHolderWithID(optionId);
            if (optionViewHolder != null) {
                optionViewHolder.setViewState(optionValue);
            }
        }
    }

    /**
     * Stores the raw value and refills the row without calling the value-change listener itself.
     * The object must be of the type the option holds, since the change handlers and click
     * listeners cast it.
     */
    public void setOptionValue(int optionId, Object value) {
        OptionValue optionValue = mOptionsValues.get(optionId);
        if (optionValue != null) {
            optionValue.setValue(value);
            OptionViewHolder optionViewHolder = findOptionViewHolderWithID(optionId);
            if (optionViewHolder != null) {
                optionViewHolder.fillView(optionValue);
            }
        }
    }

    /**
     * Only number options accept a converter. The stored SI value is unchanged, and the row is
     * refilled so its display switches units.
     */
    public void setNumberOptionValueUnitsConverter(int optionId, UnitsConverter unitsConverter) {
        OptionValue optionValue = mOptionsValues.get(optionId);
        if (optionValue != null && optionValue.getValueType() == OPTION_CELL_TYPE_NUMBER_VALUE) {
            NumberOptionValue numberOptionValue = (NumberOptionValue) optionValue;
            numberOptionValue.setUnitsConverter(unitsConverter);
            // re-fill option view
            OptionViewHolder optionViewHolder = findOptionViewHolderWithID(optionId);
            if (optionViewHolder != null) {
                optionViewHolder.fillView(optionValue);
            }
        }
    }

    /**
     * Returns null both for unknown ids and for options that have no value.
     */
    public Object getOptionValue(int optionId) {
        OptionValue optionValue = mOptionsValues.get(optionId);
        if (optionValue != null) {
            return optionValue.getValue();
        } else {
            return null;
        }
    }

    public boolean isOptionEnabled(int optionId) {
        OptionValue optionValue = mOptionsValues.get(optionId);
        return optionValue != null && optionValue.isEnabled();
    }


    /**
     * Protected so subclasses can create their own OptionValue; switch and duration options are
     * built through this overload.
     */
    protected OptionValue newOptionValueInstance(int valueType, boolean enabled, boolean optional,
                                                 CharSequence name, Object value) {
        return new OptionValue(valueType, enabled, optional, name, value);
    }

    private OptionValue newOptionValueInstance(int valueType, boolean enabled, boolean optional,
                                               CharSequence name, Object value, Uri launchUri) {
        OptionValue optionValue = new OptionValue(valueType, enabled, optional, name, value);
        // The launch Uri is set only when one is given.
        if (launchUri != null) {
            optionValue.setLaunchUri(launchUri);
        }
        return optionValue;
    }

    private EditableTextOptionValue newOptionValueInstance(int valueType, boolean enabled, boolean optional,
                                                           boolean isContinuousUpdateModeEnabled, CharSequence name,
                                                           CharSequence value, CharSequence defaultHint,
                                                           int inputType, int imeOptions) {
        EditableTextOptionValue optionValue = new EditableTextOptionValue(valueType, enabled, optional,
                isContinuousUpdateModeEnabled, name, value);
        optionValue.setHint(defaultHint);
        optionValue.setInputType(inputType);
        optionValue.setImeOptions(imeOptions);
        return optionValue;
    }

    private ChoiceOptionValue newOptionValueInstance(int valueType, boolean enabled, boolean optional,
                                                     CharSequence name, Integer value, List<CharSequence> values) {

        return new ChoiceOptionValue(valueType, enabled, optional, name, value, values);
    }

    private NumberOptionValue newOptionValueInstance(int valueType, boolean enabled, boolean optional,
                                                     CharSequence name, Double value, double defaultValue,
                                                     double minValue, double maxValue,
                                                     int fractionRange, CharSequence fractionSeparator,
                                                     UnitsConverter unitsConverter, NumberPicker.Formatter major,
                                                     NumberPicker.Formatter minor) {
        // The converter goes to the constructor; the remaining number settings are applied
        // afterwards through setters.
        NumberOptionValue optionValue = new NumberOptionValue(valueType, enabled, optional, name, value, unitsConverter);
        optionValue.setDefaultValue(defaultValue);
        optionValue.setMinValue(minValue);
        optionValue.setMaxValue(maxValue);
        optionValue.setFractionRange(fractionRange);
        optionValue.setFractionSeparator(fractionSeparator);
        optionValue.setMajorNumbersFormatter(major);
        optionValue.setMinorNumbersFormatter(minor);
        return optionValue;
    }

    private DateTimeOptionValue newOptionValueInstance(int valueType, boolean enabled, boolean optional,
                                                       CharSequence name, Date value, Date defaultValue, Date minValue,
                                                       Date maxValue, TimeZone timeZone, int mode) {
        DateTimeOptionValue dateTimeOptionValue = new DateTimeOptionValue(valueType, enabled, optional, name, value,
                defaultValue, minValue, maxValue);
        dateTimeOptionValue.setMode(mode);
        dateTimeOptionValue.setTimeZone(timeZone);
        return dateTimeOptionValue;
    }


    // ****************************** Option View Holder *******************************


    public static class OptionViewHolder {

        /**
         * Ties the row back to its entry in mOptionsValues.
         */
        public final int optionId;

        public final View optionView;

        final TextView optionNameView;

        /**
         * The widget the filler writes into and the container click listeners act on: a switch,
         * spinner, checkables group, date-time container, button or EditText, depending on the
         * row.
         */
        public final View optionValueView;

        private OptionValueViewFiller optionValueViewFiller;

        public OptionViewHolder(int optionId, View optionView, TextView optionNameView,
                                View optionValueView, OptionValueViewFiller optionValueViewFiller) {
            this.optionId = optionId;
            this.optionView = optionView;
            this.optionNameView = optionNameView;
            this.optionValueView = optionValueView;
            this.optionValueViewFiller = optionValueViewFiller;
        }

        /**
         * Applies the enabled state and related appearance through the filler; a holder without a
         * filler does nothing.
         */
        public void setViewState(OptionValue optionValue) {
            if (optionValueViewFiller != null) {
                optionValueViewFiller.setViewState(optionView, optionValueView, optionValue);
            }
        }

        void fillView(OptionValue optionValue) {
            if (optionValueViewFiller != null) {
                optionValueViewFiller.fillOptionView(optionValueView, optionValue);
            }
        }

    }


    // ***************************** Click / Change Listeners *******************************


    private final View.OnClickListener mOnSwitchContainerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOptionsValues != null) {
                View optionView = findOptionViewRoot(v);
                if (optionView != null) {
                    OptionViewHolder optionViewHolder = (OptionViewHolder) optionView.getTag();
                    SwitchCompat optionSwitch = (SwitchCompat) optionViewHolder.optionValueView;
                    // Toggling fires the switch's checked listener, which commits and reports the
                    // change.
                    optionSwitch.toggle();
                }
            }
        }
    };

    private final View.OnClickListener mOnChoiceContainerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOptionsValues != null) {
                View optionView = findOptionViewRoot(v);
                if (optionView != null) {
                    OptionViewHolder optionViewHolder = (OptionViewHolder) optionView.getTag();
                    Spinner optionSpinner = (Spinner) optionViewHolder.optionValueView;
                    // Cycles to the next item and wraps around. With 3 items: 0 goes to 1, 1 to 2,
                    // and 2 back to 0, while no selection (-1) goes to 0. setSelection triggers
                    // the item-selected listener, which commits the change.
                    int spinnerItemsCount = optionSpinner.getCount();
                    if (spinnerItemsCount > 0) {
                        int selectedItem = optionSpinner.getSelectedItemPosition();
                        if (selectedItem >= 0 && selectedItem < spinnerItemsCount - 1) {
                            ++selectedItem;
                        } else {
                            selectedItem = 0;
                        }
                        optionSpinner.setSelection(selectedItem, true);
                    }
                }
            }
        }
    };

    private final View.OnClickListener mOnCheckablesGroupChoiceContainerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOptionsValues != null) {
                View optionView = findOptionViewRoot(v);
                if (optionView != null) {
                    OptionViewHolder optionViewHolder = (OptionViewHolder) optionView.getTag();
                    CheckablesGroup optionRadioGroup = (CheckablesGroup) optionViewHolder.optionValueView;
                    // Same cycle over the radio buttons using the checked id. findViewById finds
                    // the button because button ids equal their index.
                    final int radioButtonCount = optionRadioGroup.getCheckableCount();
                    if (radioButtonCount > 0) {
                        int checked = optionRadioGroup.getCheckedId();
                        if (checked >= 0 && checked < radioButtonCount - 1) {
                            ++checked;
                        } else {
                            checked = 0;
                        }
                        RadioButton nextChecked = optionRadioGroup.findViewById(checked);
                        nextChecked.setChecked(true);
                    }
                }
            }
        }
    };

    private final View.OnClickListener mOnDateTimeContainerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOptionsValues != null) {
                View optionView = findOptionViewRoot(v);
                if (optionView != null) {
                    OptionViewHolder optionViewHolder = (OptionViewHolder) optionView.getTag();
                    DateTimeOptionValue dateTimeValue =
                            (DateTimeOptionValue) mOptionsValues.get(optionViewHolder.optionId);
                    int mode = dateTimeValue.getMode();
                    ViewGroup optionDateTimeContainer = (ViewGroup) optionViewHolder.optionValueView;
                    // mode bit 1 selects the time action
                    View childView = optionDateTimeContainer.findViewById((mode & 1) == 1 ?
                            R.id.action_time : R.id.action_date);
                    // callOnClick runs the chosen button's listener, opening the time or date
                    // picker as if the button had been tapped.
                    childView.callOnClick();
                }
            }
        }
    };

    private final View.OnClickListener mOnSingleActionContainerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOptionsValues != null) {
                View optionView = findOptionViewRoot(v);
                if (optionView != null) {
                    OptionViewHolder optionViewHolder = (OptionViewHolder) optionView.getTag();
                    View optionButton = optionViewHolder.optionValueView;
                    // Forwards the tap to the value button, which opens the duration or number
                    // picker.
                    optionButton.callOnClick();
                }
            }
        }
    };


    /**
     * Focused text aligns left for editing, while unfocused text aligns right like the values of
     * other rows. Gravity is reset only when it differs.
     */
    private View.OnFocusChangeListener mOnEditTextFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v instanceof EditText) {
                EditText editText = (EditText) v;
                int gravity = 0;
                if (hasFocus) {
                    gravity |= Gravity.LEFT;
                } else {
                    gravity |= Gravity.RIGHT;
                }
                gravity |= Gravity.CENTER_VERTICAL;
                if (gravity != editText.getGravity()) {
                    editText.setGravity(gravity);
                }
            }
        }
    };


    private final DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog datePicker, int year, int month, int day) {
            // The option id is read from the dialog's arguments, where the click handler stored
            // it, so it survives dialog recreation.
            int optionId =
                    datePicker.getArguments().getBundle(KEY_USER_INFO).getInt(KEY_OPTION_ID);

            DateTimeOptionValue dateValue = (DateTimeOptionValue) mOptionsValues.get(optionId);

            // An id that no longer maps to a value, for example after the options were replaced,
            // is ignored.
            if (dateValue != null) {
                Date oldDate = dateValue.getValue();
                Calendar c = Calendar.getInstance();
                c.setTimeZone(dateValue.getTimeZone());
                // mode 2 is date only
                if (dateValue.getMode() == 2) {
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                } else if (oldDate != null) {
                    c.setTime(oldDate);
                }
                // Only year, month and day are replaced.
                c.set(year, month, day);
                Date newDate = c.getTime();
                // Dates after the present are clamped to the current moment, so picking a day
                // after today stores the current time.
                if (newDate.getTime() > System.currentTimeMillis()) {
                    newDate = new Date();
                }
                onDateTimeValueChanged(optionId, newDate);
            }
        }
    };


    private final View.OnClickListener mOnDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            DatePickerDialog datePickerDialog = (DatePickerDialog)
                    getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DATE_PICKER);

            // Opening is skipped while a date picker is already showing, so repeated taps do not
            // stack dialogs.
            if (mOptionsValues != null && datePickerDialog == null) {

                View optionView = findOptionViewRoot(v);
                if (optionView == null) {
                    return;
                }

                OptionViewHolder optionViewHolder = (OptionViewHolder) optionView.getTag();

                DateTimeOptionValue dateValue =
                        (DateTimeOptionValue) mOptionsValues.get(optionViewHolder.optionId);

                Date currentDate = dateValue.getValue();

                if (currentDate == null) {
                    // The default date must be non-null when there is no value, since setTime
                    // follows directly.
                    currentDate = dateValue.getDefaultDate();
                }
                Calendar c = GregorianCalendar.getInstance();
                c.setTimeZone(dateValue.getTimeZone());
                c.setTime(currentDate);

                // if the current date is outside the range accepted by the picker
                if (c.get(Calendar.YEAR) >= DATE_PICKER_MAX_YEAR ||
                        c.get(Calendar.YEAR) <= DATE_PICKER_MIN_YEAR) {
                    c.setTime(dateValue.getDefaultDate());
                }

                // forces a 00:00:00 00:00
                if (dateValue.getMode() == 2) {
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                }

                datePickerDialog = DatePickerDialog.newInstance(mOnDateSetListener, c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                        true);
                // By default the range runs from 150 years back up to the shown year. For example,
                // a shown year of 1990 gives 1840 to 1990, and clamping raises 1840 to 1902. c is
                // reused only after the dialog was created from it, so the start date is
                // unaffected.
                int minYear = c.get(Calendar.YEAR) - 150, maxYear = c.get(Calendar.YEAR);

                Date minDateValue = dateValue.getMinDateValue();
                Date maxDateValue = dateValue.getMaxDateValue();
                if (minDateValue != null) {
                    c.setTime(minDateValue);
                    minYear = c.get(Calendar.YEAR);
                }
                if (maxDateValue != null) {
                    c.setTime(maxDateValue);
                    maxYear = c.get(Calendar.YEAR);
                }
                // clamp to the years accepted by the date picker
                minYear = Math.min(Math.max(DATE_PICKER_MIN_YEAR, minYear), DATE_PICKER_MAX_YEAR);
                maxYear = Math.min(Math.max(DATE_PICKER_MIN_YEAR, maxYear), DATE_PICKER_MAX_YEAR);
                // Ordering the two years still yields a valid range when the bounds come in
                // reversed.
                datePickerDialog.setYearRange(Math.min(minYear, maxYear), Math.max(minYear, maxYear));
                final Bundle arguments = datePickerDialog.getArguments();
                // Any arguments the dialog already has are kept, and the user-info bundle with the
                // option id is added to them.
                Bundle pickerArgs = arguments != null ? arguments : new Bundle();
                Bundle userInfo = new Bundle();
                userInfo.putInt(KEY_OPTION_ID, optionViewHolder.optionId);
                pickerArgs.putBundle(KEY_USER_INFO, userInfo);
                datePickerDialog.setArguments(pickerArgs);
                datePickerDialog.setVibrate(false);
                datePickerDialog.setCloseOnSingleTapDay(true);
                datePickerDialog.show(getChildFragmentManager(), FRAGMENT_TAG_DATE_PICKER);
            }
        }
    };


    private final DurationPickerDialogFragment.OnDurationSetListener mOnDurationSetListener =
            new DurationPickerDialogFragment.OnDurationSetListener() {
                @Override
                public void onDurationSet(DurationPickerDialogFragment durationPicker, long duration) {
                    // The option id comes from the dialog's arguments; the duration is stored only
                    // if the option still exists.
                    int optionId =
                            durationPicker.getArguments().getBundle(KEY_USER_INFO).getInt(KEY_OPTION_ID);
                    OptionValue durationValue =
                            mOptionsValues.get(optionId);
                    if (durationValue != null) {
                        onDurationValueChanged(optionId, duration);
                    }
                }
            };


    private final View.OnClickListener mOnDurationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            DurationPickerDialogFragment durationPicker = (DurationPickerDialogFragment)
                    getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DURATION_PICKER);

            if (mOptionsValues != null && durationPicker == null) {

                View optionView = findOptionViewRoot(v);
                if (optionView != null) {

                    OptionViewHolder optionViewHolder = (OptionViewHolder) optionView.getTag();
                    OptionValue durationValue =
                            mOptionsValues.get(optionViewHolder.optionId);

                    // The current duration, possibly null, is the picker's starting value.
                    durationPicker = DurationPickerDialogFragment.newInstance(mOnDurationSetListener,
                            (Long) durationValue.getValue());
                    Bundle arguments = durationPicker.getArguments();
                    Bundle pickerArgs = arguments != null ? arguments : new Bundle();
                    Bundle userInfo = new Bundle();
                    userInfo.putInt(KEY_OPTION_ID, optionViewHolder.optionId);
                    pickerArgs.putBundle(KEY_USER_INFO, userInfo);
                    durationPicker.setArguments(pickerArgs);
                    durationPicker.show(getChildFragmentManager(), FRAGMENT_TAG_DURATION_PICKER);
                }
            }
        }
    };


    private final NumberPickerDialogFragment.OnValueSetListener mOnNumberPickerValueSetListener =
            new NumberPickerDialogFragment.OnValueSetListener() {

                @Override
                public void onValueSet(NumberPickerDialogFragment dialogFragment, Double value) {

                    int optionId =
                            dialogFragment.getArguments().getBundle(KEY_USER_INFO).getInt(KEY_OPTION_ID);

                    NumberOptionValue numberOptionValue =
                            (NumberOptionValue) mOptionsValues.get(optionId);
                    if (numberOptionValue != null) {
                        if (value != null) {
                            UnitsConverter unitsConverter = numberOptionValue.getUnitsConverter();
                            if (unitsConverter != null) {
                                value = unitsConverter.convertToSIUnits(value);
                            }
                        }
                        onNumberValueChanged(optionId, value);
                    }
                }
            };


    private final View.OnClickListener mOnNumberOptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            NumberPickerDialogFragment numberPicker = (NumberPickerDialogFragment)
                    getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_NUMBER_PICKER);

            if (mOptionsValues != null && numberPicker == null) {

                View optionView = findOptionViewRoot(v);
                if (optionView != null) {

                    OptionViewHolder optionViewHolder = (OptionViewHolder) optionView.getTag();
                    NumberOptionValue numberOptionValue =
                            (NumberOptionValue) mOptionsValues.get(optionViewHolder.optionId);

                    // check isOptional and get units converted numbers
                    UnitsConverter unitsConverter = numberOptionValue.getUnitsConverter();

                    Double value = numberOptionValue.getValue();
                    if (value == null) {
                        value = numberOptionValue.getDefaultValue();
                    }
                    // When there is no value, the picker starts from the default. Value and bounds
                    // are converted from SI into the units the picker shows.
                    value = unitsConverter.convertFromSIUnits(value);
                    Double minValue = numberOptionValue.getMinValue() != null ?
                            unitsConverter.convertFromSIUnits(numberOptionValue.getMinValue()) : null;
                    Double maxValue = numberOptionValue.getMaxValue() != null ?
                            unitsConverter.convertFromSIUnits(numberOptionValue.getMaxValue()) : null;

                    // The picker receives the optional flag, the converted value and bounds (null
                    // when unset), the unit abbreviation and the fraction settings.
                    numberPicker = NumberPickerDialogFragment.newInstance(mOnNumberPickerValueSetListener,
                            numberOptionValue.isOptional(), value, minValue, maxValue,
                            unitsConverter.unitAbbreviation(), numberOptionValue.getFractionRange(),
                            numberOptionValue.getFractionSeparator());
                    numberPicker.setMajorNumberPickerFormatter(numberOptionValue.getMajorNumbersFormatter());
                    numberPicker.setMinorNumberPickerFormatter(numberOptionValue.getMinorNumbersFormatter());

                    Bundle arguments = numberPicker.getArguments();
                    Bundle pickerArgs = arguments != null ? arguments : new Bundle();
                    Bundle userInfo = new Bundle();
                    userInfo.putInt(KEY_OPTION_ID, optionViewHolder.optionId);
                    pickerArgs.putBundle(KEY_USER_INFO, userInfo);
                    numberPicker.setArguments(pickerArgs);
                    numberPicker.show(getChildFragmentManager(), FRAGMENT_TAG_NUMBER_PICKER);
                }
            }
        }
    };


    private final com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener mOnTimeSetListener =
            new com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(RadialPickerLayout view, int hour, int minute) {
                    // The time callback supplies only the radial layout, so the option id is read
                    // from the dialog found by its tag. This relies on the dialog still being
                    // registered under that tag.
                    int optionId =
                            getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_TIME_PICKER)
                                    .getArguments()
                                    .getBundle(KEY_USER_INFO)
                                    .getInt(KEY_OPTION_ID);

                    DateTimeOptionValue dateValue = (DateTimeOptionValue) mOptionsValues.get(optionId);

                    if (dateValue != null) {
                        Date oldDate = dateValue.getValue();
                        // Without an old value, the picked time is applied to the current day.
                        if (oldDate == null) {
                            oldDate = new Date();
                        }
                        Calendar c = Calendar.getInstance();
                        c.setTimeZone(dateValue.getTimeZone());
                        c.setTime(oldDate);
                        // Only hour and minute change; seconds and milliseconds keep the old
                        // value's. A result later than now, such as a later hour today, is clamped
                        // to the current moment.
                        c.set(Calendar.HOUR_OF_DAY, hour);
                        c.set(Calendar.MINUTE, minute);
                        Date newDate = c.getTime();
                        if (newDate.getTime() > System.currentTimeMillis()) {
                            newDate = new Date();
                        }
                        onDateTimeValueChanged(optionId, newDate);
                    }
                }
            };


    private final View.OnClickListener mOnTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            com.sleepbot.datetimepicker.time.TimePickerDialog timePickerDialog =
                    (com.sleepbot.datetimepicker.time.TimePickerDialog) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_TIME_PICKER);

            if (mOptionsValues != null && timePickerDialog == null) {

                View optionView = findOptionViewRoot(v);
                if (optionView != null) {

                    OptionViewHolder optionViewHolder = (OptionViewHolder) optionView.getTag();

                    DateTimeOptionValue dateValue =
                            (DateTimeOptionValue) mOptionsValues.get(optionViewHolder.optionId);

                    Date currentDate = dateValue.getValue();

                    if (currentDate == null) {
                        currentDate = dateValue.getDefaultDate();
                    }
                    Calendar c = Calendar.getInstance();
                    c.setTimeZone(dateValue.getTimeZone());
                    c.setTime(currentDate);

                    // The 24-hour mode follows the device setting, read from the tapped view's
                    // context.
                    timePickerDialog = com.sleepbot.datetimepicker.time.TimePickerDialog.newInstance(mOnTimeSetListener,
                            c.get(Calendar.HOUR_OF_DAY),
                            c.get(Calendar.MINUTE),
                            DateFormat.is24HourFormat(v.getContext()),
                            true);
                    Bundle arguments = timePickerDialog.getArguments();
                    Bundle pickerArgs = arguments != null ? arguments : new Bundle();
                    Bundle userInfo = new Bundle();
                    userInfo.putInt(KEY_OPTION_ID, optionViewHolder.optionId);
                    pickerArgs.putBundle(KEY_USER_INFO, userInfo);
                    timePickerDialog.setArguments(pickerArgs);
                    timePickerDialog.show(getChildFragmentManager(), FRAGMENT_TAG_TIME_PICKER);
                }
            }
        }
    };


    private final View.OnClickListener mOnUriClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            FragmentActivity fragmentActivity = OptionsFragment.this.getActivity();
            if (mOptionsValues != null && fragmentActivity != null) {
                View optionView = findOptionViewRoot(v);
                if (optionView != null) {
                    OptionViewHolder optionViewHolder = (OptionViewHolder) optionView.getTag();
                    OptionValue optionValue = mOptionsValues.get(optionViewHolder.optionId);
                    Uri launchUri = optionValue.getLaunchUri();

                    // The listener gets the first chance; the deep-link activity is launched only
                    // when the listener does not handle the Uri.
                    if (launchUri != null && !onOptionValueLaunchUri(optionViewHolder.optionId, launchUri)) {
                        ParseDeepLinkActivity.launchDeepLinkActivity(fragmentActivity, launchUri);
                    }
                }
            }
        }
    };


    private final CompoundButton.OnCheckedChangeListener mOnSwitchCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The flag is set while onSwitchValueChanged refills the switch, so that
                    // refill's own checked event is not committed again.
                    if (!mIgnoreOnSwitchChangeEvent && mOptionsValues != null) {
                        View optionView = findOptionViewRoot(buttonView);
                        if (optionView != null) {
                            OptionViewHolder optionViewHolder = (OptionViewHolder) optionView.getTag();
                            onSwitchValueChanged(optionViewHolder.optionId, isChecked);
                        }
                    }
                }
            };


    private final AdapterView.OnItemSelectedListener mOnSpinnerItemSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!mIgnoreOnSpinnerChangeEvent) {
                        View optionView = findOptionViewRoot(parent);
                        if (optionView != null) {
                            OptionViewHolder optionViewHolder = (OptionViewHolder) optionView.getTag();
                            // Negative positions are stored as null.
                            onChoiceValueChanged(optionViewHolder.optionId, position >= 0 ? position : null);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    if (!mIgnoreOnSpinnerChangeEvent) {
                        View optionView = findOptionViewRoot(parent);
                        if (optionView != null) {
                            OptionViewHolder optionViewHolder = (OptionViewHolder) optionView.getTag();
                            onChoiceValueChanged(optionViewHolder.optionId, null);
                        }
                    }
                }
            };

    private CheckablesGroup.OnItemCheckedChangeListener mOnCheckablesGroupCheckedChangeListener = new CheckablesGroup.OnItemCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CheckablesGroup checkables, int pos) {
            View optionView = findOptionViewRoot(checkables);
            if (optionView != null) {
                OptionViewHolder optionViewHolder = (OptionViewHolder) optionView.getTag();
                // Unlike the switch and spinner listeners, this one checks no ignore flag, so
                // every checked change is committed; negative positions become null.
                onChoiceValueChanged(optionViewHolder.optionId, pos >= 0 ? pos : null);
            }
        }
    };


    // ************************* OptionValue (Editable) Text Watcher *****************************


    private class OptionTextWatcher implements TextWatcher {

        /**
         * Each watcher is bound to one option id for the lifetime of its EditText.
         */
        private int mOptionId;

        private OptionTextWatcher(int optionId) {
            mOptionId = optionId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!mIgnoreOnTextChangeEvent && mOptionsValues != null) {
                // Commits the full current text on each change; a null Editable is committed as
                // "".
                onEditTextValueChanged(mOptionId, s != null ? s.toString() : "");
            }
        }
    }

    private class OnOptionEditorActionListener implements TextView.OnEditorActionListener {

        private int mOptionId;

        private OnOptionEditorActionListener(int optionId) {
            mOptionId = optionId;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Commits the field's text even when it is unchanged, in which case the listener
            // receives equal old and new values.
            onEditTextValueChanged(mOptionId, v.getText().toString());
            // hide the keyboard when an IME action is set
            if ((v.getImeOptions() & 7) > 0) {
                KeyboardUtils.hideSoftKeyboard(v);
            }
            // Moving focus to the parent fires the focus listener, which aligns the text to the
            // right again.
            takeFocusAway(v);
            // Returning true consumes the action, so the editor's default handling for it does not
            // run.
            return true;
        }

        private void takeFocusAway(TextView focusTextView) {
            ViewParent parent = focusTextView.getParent();
            if (parent instanceof View) {
                focusTextView.clearFocus();
                View view = (View) parent;
                // The parent is made focusable first so that requesting focus on it can succeed
                // and the EditText stays unfocused.
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
            }
        }
    }
}
