/*
 * Builds an options form from the value definitions of an activity definition and drives a log
 * action button that is enabled only while every required row has a value. onCreate reads the
 * definition and an optional saved profile from saved state or arguments, turns the definitions
 * into an array whose indexes serve as row positions, and, on a fresh creation only, starts a
 * profile retrieval. Its callback, onRetrieved, adds one row per definition, with a units
 * converter chosen from the profile's units type. Each value-change hook lets the parent handle
 * the change and then rechecks the button, and a duration change may also prefill an empty start
 * time. The host activity either gets log clicks through OnLogClickListener or, when it is
 * CompletionBodyWeightActivity, hides the button and seeds the weight row from the check-in it
 * edits.
 */
package com.tellalio.android.argus.check_ins.details;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.model.ValueDefinition;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.fragments.option_value_types.OptionValue;
import com.tellalio.android.argus.utils.ConvertersUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.units_converts.CelsiusUnitsConverter;
import com.tellalio.android.argus.utils.units_converts.FahrenheitUnitsConverter;
import com.tellalio.android.argus.utils.units_converts.KilometerUnitsConverter;
import com.tellalio.android.argus.utils.units_converts.MileUnitsConverter;
import com.tellalio.android.argus.utils.units_converts.SIUnitPassThroughConverter;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;

import java.util.Date;
import java.util.List;

/**
 * Fragment expecting activity implement  LogUserActivityFragment.OnLogClickListener interface
 * Also Fragment should receive activity definition instance as argument with ARGUMENT_ACTIVITY_DEFINITION_KEY
 */
public class LogUserActivityFragment extends OptionsFragment implements UserProfileRetriever.UserRetrieveListener {

    private static final String LOG_TAG = "LogUserActivityFragment";

    /**
     * Bundle key under which newInstance stores the definition and onSaveInstanceState saves it
     * again, so onCreate finds it under the same key on first creation and after recreation.
     */
    public static final String ARGUMENT_ACTIVITY_DEFINITION_KEY = "ACTIVITY DEFINITION";
    /**
     * Written only by onSaveInstanceState; the arguments built by newInstance carry no profile, so
     * on a fresh fragment mUserProfile starts null.
     */
    public static final String ARGUMENT_USER_PROFILE_KEY = "USER PROFILE";

    private ActivityDefinition mActivityDefinition;
    /**
     * Definitions in list order, where an index is the option row position used with
     * mOptionsValues and the value-change hooks. After onCreate it is never null: a definition
     * without values gives an empty array.
     */
    private ValueDefinition []mValueDefinitions;

    /**
     * Host callback, set in onAttach only when the activity implements OnLogClickListener and
     * cleared again in onDetach.
     */
    private OnLogClickListener mOnLogClickListener;

    /**
     * The view with id action_log from the parent's layout, or null when the layout has none;
     * reset to null in onDestroyView, which turns resolveActionButtonState into a no-op until a
     * view exists again.
     */
    protected View mActionView;

    //Hotfix for displaying view according to bw completion
    private boolean mBWCompletion = false;

    //Saved profile, preferred over the retrieved one when building the option rows
    private UserProfile mUserProfile;

    /**
     * Implemented by the host activity; onLogClick is called from the action view's click listener
     * with this fragment and the clicked view.
     */
    public interface OnLogClickListener{

        /**
         * Receive notification when log clicked
         * @param source fragment clicked on
         * @param view
         */
        void onLogClick(LogUserActivityFragment source, View view);

    }


    /**
     * Method creating UserActivityLog fragment instance, based on provided activity definition
     * @param activityDefinition
     * @return
     */
    public static final LogUserActivityFragment newInstance(ActivityDefinition activityDefinition) {
        // Without a definition the bundle stays empty, and onCreate then ends with an empty
        // definitions array.
        Bundle arguments = new Bundle();

        if (activityDefinition != null) {
            arguments.putParcelable(ARGUMENT_ACTIVITY_DEFINITION_KEY, activityDefinition);
        }

        LogUserActivityFragment fragment = new LogUserActivityFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The listener check runs first, so a CompletionBodyWeightActivity that also implements
        // OnLogClickListener gets click callbacks and mBWCompletion stays false.
        if (activity instanceof OnLogClickListener) {
            mOnLogClickListener = (OnLogClickListener) activity;
        }else if(activity instanceof CompletionBodyWeightActivity){
            mBWCompletion = true;
            Log.i("TAG","HELO ");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mOnLogClickListener = null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        //Resolving arguments
        final Bundle argumentsContainingBundle = (savedInstanceState != null)? savedInstanceState: getArguments();

        // Saved state wins over arguments, and onSaveInstanceState writes the same keys, so a
        // recreated fragment gets back its definition and any saved profile.
        mActivityDefinition = argumentsContainingBundle.getParcelable(ARGUMENT_ACTIVITY_DEFINITION_KEY);

        mUserProfile = argumentsContainingBundle.getParcelable(ARGUMENT_USER_PROFILE_KEY);


        //Getting fields
        ValueDefinition []valueDefinitions = null;

        // The list is copied into an array; a null or empty list falls through to the empty-array
        // case below.
        if(mActivityDefinition != null){
            List<ValueDefinition> definitions = mActivityDefinition.getValueDefinitions();

            if((definitions != null) && (!definitions.isEmpty())){

                valueDefinitions = new ValueDefinition[definitions.size()];
                definitions.toArray(valueDefinitions);
            }
        }

        //Checking result value
        if(valueDefinitions == null){
            valueDefinitions = new ValueDefinition[0];
        }

        mValueDefinitions = valueDefinitions;

        // No retrieval is started on recreation, so onRetrieved and its row building run only for
        // a fresh fragment.
        final boolean requestProfile = (savedInstanceState == null);

        if(requestProfile){

            final UserProfileRetriever userProfileRetriever = new UserProfileRetriever();

            userProfileRetriever.setRetrieveListener(this);

            // The retrieval's result is handed to disposeOnDetach so the parent can dispose of it
            // on detach; the profile itself arrives in onRetrieved.
            disposeOnDetach(userProfileRetriever.retrieveCurrentProfile());
        }
    }

    /**
     * Maps a digit count to the fraction range passed to number rows: 2 digits give 10^2 = 100, 1
     * gives 10, and zero or a negative count gives 0.
     */
    private static int fractionDigitsToFractionRange(final int fractionDigits){
        return (fractionDigits > 0)? (int)Math.pow(10.0d, fractionDigits): 0;
    }

    /**
     * Returns the resource id that a theme attribute points to, following references, or 0 when
     * the current theme does not define the attribute.
     */
    private static int resolveStyleAttribute(final Context context, final int attr){
        final TypedValue typedValue = new TypedValue();
        return context.getTheme().resolveAttribute(attr, typedValue, true) ? typedValue.resourceId : 0;
    }


    /**
     * Save instance's state
     * @param outState
     * */
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        // A key is written only for a non-null value; a missing key reads back as null in
        // onCreate.
        if(mActivityDefinition != null) {
            outState.putParcelable(ARGUMENT_ACTIVITY_DEFINITION_KEY, mActivityDefinition);
        }

        if(mUserProfile != null) {
            outState.putParcelable(ARGUMENT_USER_PROFILE_KEY, mUserProfile);
        }
    }


    /**
     * Returns the field itself, not a copy; its indexes match the option row positions.
     */
    public ValueDefinition[] getValueDefinitions() {
        return mValueDefinitions;
    }


    /**
     * Inits view to display in fragment
     * @param inflater - LayoutInflater , parent
     * @param container
     * @param savedInstanceState
     * @return View to display
     * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The parent builds the view from the layout that getViewLayoutResourceId names.
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        mActionView = view.findViewById(R.id.action_log);

        if((mActionView != null) && (mActivityDefinition != null)){
            // The background mask is tinted from the definition's colours: the navigation colour
            // is passed twice and the icon colour once, blended with MULTIPLY.
            final Drawable buttonMask = mTintDrawableHelper.getControlDrawable(mActivityDefinition.getNavigationColor(), mActivityDefinition.getNavigationColor(), mActivityDefinition.getIconColor(), R.drawable.button_mask_with_shadows, PorterDuff.Mode.MULTIPLY);

            mActionView.setBackground(buttonMask);
        }

        //Hot fix
        if(mBWCompletion){
            // In body-weight completion mode onAttach set no OnLogClickListener, so the button
            // would have no click handler and is hidden instead.
            mActionView.setVisibility(View.GONE);
        }

        //Calculate button state
        resolveActionButtonState();

        if(mActionView != null){
            // Clicks are wired only when onAttach found a listener; otherwise the button gets no
            // click handler.
            if(mOnLogClickListener != null){

                mActionView.setOnClickListener(v ->mOnLogClickListener.onLogClick(LogUserActivityFragment.this, v));

            }
        }

        return view;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

        // With the reference cleared, later resolveActionButtonState calls do nothing while no
        // view exists.
        mActionView = null;
    }


    @Override
    protected void setupTitleAndValueAppearance(final Context context, final TextView textView, final Button... buttons) {
        // The title and buttons take their text appearances from the theme's textAppearanceTitle
        // and textAppearanceSubtitle attributes.
        textView.setTextAppearance(context, resolveStyleAttribute(context, R.attr.textAppearanceTitle));

        Integer textColor;

        if((buttons != null) && (buttons.length > 0)){
            textColor = null;

            for(Button button: buttons){
                button.setTextAppearance(context, resolveStyleAttribute(context, R.attr.textAppearanceSubtitle));
                textColor = null;

                // The button's own default text colour, read after the subtitle appearance is
                // applied, becomes the base for both its text colour list and its background; it
                // stays null when the button has no colour list.
                final ColorStateList colorStateList = button.getTextColors();

                if(colorStateList != null){
                    textColor = colorStateList.getDefaultColor();
                }

                button.setTextColor(mTintDrawableHelper.getDefaultColorStateList(textColor, textColor, mActivityDefinition.getIconColor()));

                button.setBackground(mTintDrawableHelper.getControlDrawable(textColor, textColor, mActivityDefinition.getIconColor(), R.drawable.button_spinner_mtrl_am_alpha));
            }
        }
    }


    @Override
    protected void setupTitleAndValueAppearance(final Context context, final TextView title, final TextView value, final ImageButton externalAction) {
        title.setTextAppearance(context, resolveStyleAttribute(context, R.attr.textAppearanceTitle));
        value.setTextAppearance(context, resolveStyleAttribute(context, R.attr.textAppearanceSubtitle));

        // The external action icon is tinted only with the definition's icon colour; both other
        // colour arguments are null.
        externalAction.setImageDrawable(mTintDrawableHelper.getControlDrawable(null, null, mActivityDefinition.getIconColor(), R.drawable.button_go_to_mtrl_am_alpha));
    }


    /**
     * Setting up values for checkbox row styling
     * @param context
     * @param title
     * @param value
     */
    @Override
    protected void setupTitleAndValueAppearance(final Context context, final TextView title, final SwitchCompat value) {
        title.setTextAppearance(context, resolveStyleAttribute(context, R.attr.textAppearanceTitle));
        value.setTextAppearance(context, resolveStyleAttribute(context, R.attr.textAppearanceSubtitle));

        // The switch thumb and track are both tinted with the definition's icon colour.
        final int borderColor = mActivityDefinition.getIconColor();
        value.setThumbDrawable(mTintDrawableHelper.getSwitchThumbDrawable(null, null, borderColor));
        value.setTrackDrawable(mTintDrawableHelper.getSwitchTrackDrawable(null, null, borderColor));
    }


    /**
     * Update state of action button  call resolveActionButtonState method
     * @param position
     * @param value
     */
    @Override
    protected void onSwitchValueChanged(int position, boolean value){
        // The button check runs after the parent's handling, so it sees the state that handling
        // leaves behind.
        super.onSwitchValueChanged(position, value);

        resolveActionButtonState();
    }

    /**
     * Update state of action button  call resolveActionButtonState method
     * @param position
     * @param value
     */
    @Override
    protected void onDateTimeValueChanged(int position, Date value){
        super.onDateTimeValueChanged(position, value);

        resolveActionButtonState();
    }

    /**
     * Update state of action button  call resolveActionButtonState method
     * @param position
     * @param value
     */
    @Override
    protected void onNumberValueChanged(int position, Double value){
        super.onNumberValueChanged(position, value);

        resolveActionButtonState();
    }


    /**
     *  depending on duration value set start in datetime field it it has no value
     * @param position
     * @param value
     */
    @Override
    protected void onDurationValueChanged(int position, final long value){
        super.onDurationValueChanged(position, value);

        // Only a row tagged duration drives the start prefill; any other duration row just
        // refreshes the button.
        if("duration".equals(mValueDefinitions[position].getTag())){

            int startDatetimePosition = -1;


            // Finds the first definition tagged start; its index is the start row's position.
            for (int i = 0;i < mValueDefinitions.length; i++){

                if("start".equals(mValueDefinitions[i].getTag())){
                    startDatetimePosition = i;
                    break;
                }
            }

            final OptionValue startDatetimeValue = mOptionsValues.get(startDatetimePosition);
            //Only modifying if there's no value currently
            if((startDatetimeValue != null) && (startDatetimeValue.getValue() == null)){

                // The start is back-dated from now by the duration in milliseconds, e.g. 1,800,000
                // ms entered at 10:30 gives a start of 10:00.
                final long timeout = System.currentTimeMillis() - value;

                // Goes through onDateTimeValueChanged, so the value is handled and the button
                // rechecked just as for a user edit.
                onDateTimeValueChanged(startDatetimePosition, new Date(timeout));
            }
        }

        resolveActionButtonState();
    }


    /**
     * Resolving button state , if all value definitions are set action button will enable
     * */
    protected void resolveActionButtonState(){
        if(mActionView != null) {
            // Enabled only when at least one definition exists and no required row holds a null
            // value; optional rows are ignored.
            boolean enabled = (mValueDefinitions != null) && (mValueDefinitions.length > 0);

            if(enabled){
                for(int i = 0; i < mValueDefinitions.length; ++ i){
                    final ValueDefinition valueDefinition = mValueDefinitions[i];

                    if(valueDefinition.isOptional() == false){

                        // A null entry does not count as empty; only an existing option with a
                        // null value disables the button, e.g. definitions [required, optional]
                        // with row 0 unset gives a disabled button.
                        final OptionValue value = mOptionsValues.get(i);

                        if((value != null) && (value.getValue() == null)){
                            enabled = false;

                            break;
                        }
                    }
                }
            }

            mActionView.setEnabled(enabled);
        }
    }


    @Override
    public void onRetrieved(UserProfile userProfile) {


        //NOTE: filter by tags can be set as separate method to filter needed value types

        final int length = mValueDefinitions.length;

        // Row positions equal definition indexes, which resolveActionButtonState and
        // onDurationValueChanged rely on.
        for (int i = 0; i < length ; i++) {

            //resolve what userProfile Object to use
            if (this.mUserProfile != null) {
                // A saved profile restored from state takes priority over the retrieved one; only
                // its units type is used here.
                userProfile = this.mUserProfile;
            }

            ValueDefinition valueDefinition = this.mValueDefinitions[i];
            final UnitsType unitsType = userProfile.getUnitsOrDefault();

            // The upper bound is one below the definition's maximum and is raised to at least min
            // + 1, e.g. min 0 and maximum 100 give 0..99, while min 5 and maximum 5 give 4, raised
            // to 6.
            double min = valueDefinition.getMinimumValue();
            double max = valueDefinition.getMaximumValue() - 1.0d;
            if (max <= min) {
                max = min + 1.0d;
            }

            // The default is clamped into [min, max], e.g. a default of 120 with range 0..99
            // becomes 99.
            double defaultVal = valueDefinition.getDefaultValue();
            if (defaultVal < min) {
                defaultVal = min;
            }
            if (defaultVal > max) {
                defaultVal = max;
            }

            switch (valueDefinition.getValueType()) {

                case DATETIME: {
                    final Date date;

                    // Only a row tagged timestamp, in any letter case, starts at the current time;
                    // other date rows start empty.
                    if("timestamp".equalsIgnoreCase(valueDefinition.getTag())){
                        date = new Date();
                    }else{
                        date = null;
                    }

                    this.addOptionWithDateTimeValue(i, true, valueDefinition.isOptional(), valueDefinition.getTitle(), date, null, null, null, null, 3);

                    break;
                }

                case DURATION: {
                    this.addOptionWithDurationValue(i, true, valueDefinition.isOptional(), valueDefinition.getTitle(), null);

                    break;
                }

                case DISTANCE: {

                    final UnitsConverter converter;

                    // Imperial units use miles; any other units type uses kilometres.
                    if (unitsType == UnitsType.IMPERIAL) {
                        converter = new MileUnitsConverter();
                    } else {
                        converter = new KilometerUnitsConverter();
                    }

                    final int fractionDigits = 2;
                    // The picker label zero-pads to two digits and appends a literal 0, e.g. 5
                    // shows as 050 and 25 as 250.
                    final NumberPicker.Formatter formatter = new StringFormatBasedFormatter("%0"+fractionDigits+"d0");

                    // Distance ignores the definition's fraction digit count and always uses 2,
                    // which gives a fraction range of 100.
                    this.addOptionWithNumberValue(i, true, valueDefinition.isOptional(), valueDefinition.getTitle(), null, defaultVal, min, max, fractionDigitsToFractionRange(fractionDigits), null, converter, null, formatter);

                    break;
                }

                case TEMPERATURE: {
                    final UnitsConverter converter;

                    if (unitsType == UnitsType.IMPERIAL) {
                        converter = new FahrenheitUnitsConverter();
                    } else {
                        converter = new CelsiusUnitsConverter();
                    }

                    // Temperature, weight, percentage and number rows take their fraction
                    // precision from the definition.
                    final int fractionDigits = valueDefinition.getFractionDigitsCount();

                    this.addOptionWithNumberValue(i, true, valueDefinition.isOptional(), valueDefinition.getTitle(), null, defaultVal, min, max, fractionDigitsToFractionRange(fractionDigits), null, converter, null, null);

                    break;
                }

                case WEIGHT: {
                    final UnitsConverter converter = ConvertersUtils.getWeightConverter(unitsType);

                    final int fractionDigits = valueDefinition.getFractionDigitsCount();

                    // The body-weight editor starts from the weight of the check-in it edits.
                    final ICheckIn edited = mBWCompletion ? ((CompletionBodyWeightActivity) getActivity()).getCheckIn() : null;
                    // Outside body-weight mode the initial value is null; in that mode it is the
                    // edited check-in's property named by this definition's tag, or null when the
                    // activity has no check-in.
                    this.addOptionWithNumberValue(i, true, valueDefinition.isOptional(), valueDefinition.getTitle(), edited != null ? edited.getPropertyAsDouble(valueDefinition.getTag()) : null, defaultVal, min, max, fractionDigitsToFractionRange(fractionDigits), null, converter, null, null);

                    break;
                }

                case PERCENTAGE: {

                    final int fractionDigits = valueDefinition.getFractionDigitsCount();

                    // Percentage values pass through unconverted, with % as the unit.
                    this.addOptionWithNumberValue(i, true, valueDefinition.isOptional(), valueDefinition.getTitle(), null, defaultVal, min, max, fractionDigitsToFractionRange(fractionDigits), null, new SIUnitPassThroughConverter("%"), null, null);

                    break;
                }

                case NUMBER: {

                    final String unit = valueDefinition.getUnit();
                    final int fractionDigits = valueDefinition.getFractionDigitsCount();

                    // Number rows pass values through unconverted, with the definition's own unit.
                    this.addOptionWithNumberValue(i, true, valueDefinition.isOptional(), valueDefinition.getTitle(), null, defaultVal, min, max, fractionDigitsToFractionRange(fractionDigits), null, new SIUnitPassThroughConverter(unit), null, null);

                    break;
                }

                default: {
                    // Unsupported value types are only logged and get no row, so nothing is added
                    // at that position.
                    Log.e(LOG_TAG, "Could not generate log option row for ValueDefinition! " + valueDefinition);

                    break;
                }
            }
        }

        // Rechecked after all rows are added, so the button reflects required rows that start
        // empty.
        resolveActionButtonState();
    }


    @Override
    protected int getViewLayoutResourceId(){
        return R.layout.fragment_log_user_activity;
    }


    /**
     * NumberPicker formatter that renders each picker value through a single String.format
     * pattern.
     */
    private static class StringFormatBasedFormatter implements NumberPicker.Formatter {

        private String mFormat;

        public StringFormatBasedFormatter(final String format){
            mFormat = format;
        }


        @Override
        public String format(int i) {
            // Uses the default locale of String.format.
            return String.format(mFormat, i);
        }
    }
}
