/*
 * Builds the rows of a settings screen from a working copy of the user profile, and writes the
 * user's edits back into that copy. Each addX method reads a profile field and turns it into the
 * form a row expects: a choice index, a scaled number, a date range or a switch state. It then
 * registers the row on a SettingsFragment under an integer option id. onOptionValueChanged
 * receives new values by that id and maps them back, so each index order or scale used in an addX
 * method must match its branch there. The two EditText properties feed the same callback through
 * debounced text events, report dates go to ProjectPreferences rather than the profile, and the
 * edited copy is exposed through userProfile and saveToBundle.
 */
package com.tellalio.android.argus.settings

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.widget.EditText
import android.widget.NumberPicker

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.BodyType
import com.tellalio.android.argus.api.model.Gender
import com.tellalio.android.argus.api.model.LocationClientType
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.check_ins.CheckInsCursor
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.check_ins.details.UserActivityResolverActivity
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.fragments.option_value_fillers.NumberOptionValueViewFiller
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.preferences.ProjectPreferences
import com.tellalio.android.argus.preferences.ProjectPreferencesImpl
import com.tellalio.android.argus.settings.stepcounting.BeforeOptionCheckedListener
import com.tellalio.android.argus.utils.ConvertersUtils
import com.tellalio.android.argus.utils.CustomTypefaceSpan
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.framework.DisposableComponent
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.sleeptime.media.SleepTimeAlarmReferences
import com.jakewharton.rxbinding2.widget.RxTextView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import pl.aprilapps.easyphotopicker.DefaultCallback

/**
 * Implements OnOptionValueChangeListener, so a fragment can route row changes and link taps back
 * here. All reads and writes go through the profile property, which holds the copy made in init,
 * never the constructor argument.
 */
open class SettingsHelper(profile: UserProfile, protected val context: Context) : OptionsFragment.OnOptionValueChangeListener {
    /**
     * Assigning a non-null EditText fills it from profile.name, sets its hint and starts
     * forwarding edits to onOptionValueChanged. Assigning null only stores null and sets up
     * nothing.
     */
    var userFullNameEditText: EditText? = null
        set(userFullNameEditText) {
            // Stored before setupNameSpan runs, because that method reads userFullNameEditText to
            // apply the hint.
            field = userFullNameEditText
            if (userFullNameEditText == null) {
                return
            }
            setupNameSpan()
            // The name is trimmed before display; when profile.name is null the EditText keeps
            // whatever text it already had.
            val name = profile.name
            var trimmedName: String? = null
            if (name != null) {
                trimmedName = name.trim()
            }
            if (trimmedName != null) {
                userFullNameEditText.setText(trimmedName)
            }
            // Each text change restarts a 500 ms timer, so only the text present once typing
            // pauses reaches onOptionValueChanged, where the full-name branch trims it and stores
            // it as profile.name. Passing null as the fragment works because onOptionValueChanged
            // never reads that argument.
            RxTextView.textChangeEvents(userFullNameEditText)
                    .debounce(500, TimeUnit.MILLISECONDS)
                    .subscribe({ v -> onOptionValueChanged(null, OPTION_ID_FULL_NAME_FOR_REPORTS, profile.name, userFullNameEditText.text.toString()) }) { e -> logOnError(e) }
        }
    /**
     * Works like the name field but writes profile.about, and disposes its subscription when the
     * host detaches if the host supports that.
     */
    var userQuoteEditText: EditText? = null
        set(userQuoteEditText) {
            field = userQuoteEditText
            if (userQuoteEditText == null) {
                return
            }
            userQuoteEditText.setHint(userQuoteEditText.context.getText(R.string.activity_settings_option_quote_hint))
            val quote = profile.about
            // A null about value reaches setText as null, which TextView shows as empty text.
            userQuoteEditText.setText(quote?.trim())
            // Same 500 ms debounce as the name field; the OPTION_ID_PERSONAL_ABOUT branch trims
            // the text and stores it, mapping null to an empty string.
            val disposable = RxTextView.textChangeEvents(userQuoteEditText)
                    .debounce(500, TimeUnit.MILLISECONDS)
                    .subscribe({ v -> onOptionValueChanged(null, OPTION_ID_PERSONAL_ABOUT, profile.about, userQuoteEditText.text.toString()) }) { e -> logOnError(e) }
            val context = userQuoteEditText.context
            // The dispose action is registered only when the EditText's context implements
            // DisposableComponent; for any other context no detach action is set up here.
            val component = context as? DisposableComponent
            component?.registerDetachAction { disposable.dispose() }
        }

    /**
     * Position of the Google Fit entry in the step-counter choice list. addStepCounterOption
     * inserts the label at this index, and isGoogleFitClientOptionSelected compares the fragment's
     * stored choice against it.
     */
    private val GOOGLE_FIT_VALUE_INDEX = 1

    /**
     * Created on first access, which in this class happens only when a report from-date or to-date
     * changes.
     */
    private val prefs: ProjectPreferences by lazy {
        ProjectPreferencesImpl()
    }

    /**
     * Working copy that every addX method reads and that onOptionValueChanged,
     * updateProfileWeight, addStrideLengths and updateStridesLength write.
     */
    protected val profile: UserProfile
    /**
     * Photo capture helper; this class only forwards showTakePhotoDialog and onActivityResult to
     * it.
     */
    private val pictureProvider = PictureProvider()
    /**
     * One shared instance, handed to the height picker only when units are imperial.
     */
    private val singleDigitNumberFormatter = SingleDigitNumberFormatter()

    /**
     * Returns the local copy of the user profile. Option value changes
     * are applied to this copy.
     */
    open val userProfile: UserProfile
        get() = profile

    init {
        // The argument is replaced by the result of copy(), so later assignments in
        // onOptionValueChanged land on that object, and the caller's reference is not the one
        // being edited.
        this.profile = profile.copy()
    }

    /**
     * Starts from the signed-in user's stored profile.
     */
    constructor(context: Context) : this(TestProfileRepositoryImpl.getUser().blockingGet(), context)

    /**
     * Keeps the edited profile copy in the activity's saved state.
     */
    fun saveToBundle(outState: Bundle) {
        // Saves the working copy, including edits not yet persisted elsewhere, under
        // KEY_USER_PROFILE. putParcelable requires UserProfile to be Parcelable.
        outState.putParcelable(KEY_USER_PROFILE, profile)
    }

    private fun setupNameSpan() {
        // The hint is built as the localized label, a space, and then the pencil glyph from the
        // icon map.
        val name = context.getText(R.string.activity_settings_option_full_name_hint)
        val builder = SpannableStringBuilder()
        builder.append(name)
                .append(" ")
                .append(MaterialDesignIconMap.getInstance().get("pencil"))
        // The glyph renders only in the icon font, so that font is loaded from assets and applied
        // to the last character alone, leaving the label in the field's own font.
        val fontType = TextUtils.loadTypefaceFromAssets(context, context.getString(R.string.font_path_material_design_set))
        val span = CustomTypefaceSpan(fontType)
        // The span covers only the final character. For example, a label "Name" plus a space plus
        // one glyph gives length 6, so the span is [5, 6).
        builder.setSpan(span, builder.length - 1, builder.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        if (userFullNameEditText != null) {
            userFullNameEditText!!.hint = builder
        }
    }

    /**
     * Copies the newest weight check-in into the profile, but only when its timestamp is strictly
     * later than the profile's weight timestamp; getWeightTimestamp is passed 0 here. A null
     * service, a null or empty cursor, or a null first row all leave the profile unchanged.
     */
    fun updateProfileWeight(service: CheckInsSyncService?) {
        // do nothing if checkinssyncprovider is null
        if (service == null) {
            return
        }
        // get latest weight value, if exists
        val weightTimestamp = profile.getWeightTimestamp(0)
        var weight = 0.0
        var cursor: CheckInsCursor? = null
        try {
            // Only row 0 is read, so the order of results from queryCheckInsByProperty decides
            // which check-in counts as the latest.
            cursor = service.queryCheckInsByProperty("type", "weight")

            // do nothing if result is null
            if (cursor == null) {
                return
            }
            // do nothing if list is empty
            if (cursor.count <= 0) {
                return
            }
            // position cursor at very first element
            val checkIn = cursor.getObjectAtPosition(0) ?: return

            // query user activity properties
            weight = checkIn.weight?.toDouble() ?: checkIn.value

            // if check-in is newer then profile data, update profile.
            if (checkIn.timeStamp <= weightTimestamp) {
                return
            }
            val newWeightTimeStamp = checkIn.timeStamp
            profile.weight = weight
            profile.weightTimestamp = newWeightTimeStamp
        } finally {
            // Also runs on each early return inside the try, so the cursor is closed on every exit
            // path once the query returned one.
            cursor?.close()
        }
    }

    fun addEditableFullName(settingsFragment: SettingsFragment) {
        // Editable name row; its changes arrive under OPTION_ID_FULL_NAME_FOR_REPORTS, the same id
        // the name EditText uses, and both end up in profile.name.
        settingsFragment.addOptionWithEditableTextValue(OPTION_ID_FULL_NAME_FOR_REPORTS, true, true, context.getString(R.string.name), profile.name)
    }

    fun addEmail(settingsFragment: SettingsFragment) {
        // Read-only variant; its id maps to the personal email branch, which stores
        // newValue.toString() without trimming.
        addEmail(settingsFragment, OPTION_ID_PERSONAL_EMAIL, false)
    }

    fun addEditableEmail(settingsFragment: SettingsFragment) {
        // Editable variant; its branch trims the text before writing it. Both variants write the
        // same profile.email field.
        addEmail(settingsFragment, OPTION_ID_EMAIL_FOR_REPORTS, true)
    }

    private fun addEmail(sf: SettingsFragment, optionId: Int, editable: Boolean) {
        sf.addOptionWithEditableTextValue(
                optionId,
                true,
                editable,
                context.getText(R.string.activity_settings_option_e_mail_title),
                profile.email)
    }

    fun addWeight(settingsFragment: SettingsFragment) {
        // Resolves the weight activity definition into a deep-link URI for the row. When the row
        // is tapped, onOptionValueLaunchUri starts the resolver activity directly for this option
        // id.
        val act = ActivityDefinitionsProvider.getInstance().getActivityForType("weight", null)
        val weightLaunchUri = DeepLinkUtils.newCheckInAddUri(act)
        // Weight is shown as formatted text through the converter for the profile's units, not as
        // an editable number. onOptionValueChanged has no weight branch; in this class the weight
        // changes only through updateProfileWeight.
        settingsFragment.addOptionWithTextValue(
                OPTION_ID_PERSONAL_WEIGHT,
                true,
                context.getText(R.string.activity_settings_option_weight_title),
                NumberOptionValueViewFiller.formatNumberValue(profile.weight, 1, ConvertersUtils.getWeightConverter(profile.unitsOrDefault)),
                weightLaunchUri)
    }

    fun addHeight(settingsFragment: SettingsFragment) {
        // In metric, the label, base and formatter stay at null, 0 and null. In imperial they
        // become "ft ", 12 and the plain integer formatter, and the height converter is chosen for
        // the same units.
        val units = profile.unitsOrDefault
        var units0: CharSequence? = null
        var base = 0
        var formatter: NumberPicker.Formatter? = null
        if (UnitsType.IMPERIAL == units) {
            units0 = "ft "
            formatter = singleDigitNumberFormatter
            base = 12
        }
        settingsFragment.addOptionWithNumberValue(
                OPTION_ID_PERSONAL_HEIGHT,
                true,
                context.getText(R.string.activity_settings_option_height_title),
                profile.height, 1.7, 0.3, 3.63, base,
                units0,
                ConvertersUtils.getHeightConverter(units), null, formatter)
    }

    fun addBirthDay(settingsFragment: SettingsFragment) {
        // Bounds are computed in UTC from the current instant, and each add moves the same
        // calendar, so the offsets add up: maxDate is 1 year ago, minDate is 25 years ago, and the
        // date passed after minDate is 150 years ago.
        val tz = TimeZone.getTimeZone("Etc/GMT+0")
        val minAgeCalendar = GregorianCalendar.getInstance()
        minAgeCalendar.setTimeZone(tz)
        minAgeCalendar.add(Calendar.YEAR, -1)
        val maxDate = minAgeCalendar.getTime()

        minAgeCalendar.add(Calendar.YEAR, -24)
        val minDate = minAgeCalendar.getTime()

        minAgeCalendar.add(Calendar.YEAR, -125)
        val preselectedDate = minAgeCalendar.getTime()

        settingsFragment.addOptionWithDateTimeValue(
                OPTION_ID_PERSONAL_DATE_OF_BIRTH,
                true,
                context.getText(R.string.activity_settings_option_date_of_birth_title),
                profile.birthday, minDate, preselectedDate, maxDate, tz, 2)

    }

    fun addFromDate(settingsFragment: SettingsFragment, preselectedDate: Date) {
        // Uses the device time zone. Adding 0 years leaves maxDate at now, minDate lands 24 years
        // earlier, and the date passed after it 149 years earlier.
        val tz = TimeZone.getDefault()
        val minAgeCalendar = GregorianCalendar.getInstance()
        minAgeCalendar.setTimeZone(tz)
        minAgeCalendar.add(Calendar.YEAR, 0)
        val maxDate = minAgeCalendar.getTime()

        minAgeCalendar.add(Calendar.YEAR, -24)
        val minDate = minAgeCalendar.getTime()

        minAgeCalendar.add(Calendar.YEAR, -125)

        // Shows a date such as "05 Mar 2020", with month names taken from the default locale.
        val format = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

        // The chosen date is saved by the report-from-date branch as epoch milliseconds in
        // preferences, not in the profile; the title is a fixed English string.
        settingsFragment.addOptionWithDateTimeValue(
                OPTION_ID_PERSONAL_REPORT_FROM_DATE,
                true,
                "From Date",
                preselectedDate, minDate, minAgeCalendar.getTime(), maxDate, tz, 2, format)
    }

    /**
     * Same bounds and format as addFromDate; only the option id, the title and the preselected
     * value differ, and the result lands in prefs.reportsToDate.
     */
    fun addToDate(settingsFragment: SettingsFragment, date: Date) {
        val tz = TimeZone.getDefault()
        val minAgeCalendar = GregorianCalendar.getInstance()
        minAgeCalendar.setTimeZone(tz)
        minAgeCalendar.add(Calendar.YEAR, 0)
        val maxDate = minAgeCalendar.getTime()

        minAgeCalendar.add(Calendar.YEAR, -24)
        val minDate = minAgeCalendar.getTime()

        minAgeCalendar.add(Calendar.YEAR, -125)

        val format = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

        settingsFragment.addOptionWithDateTimeValue(
                OPTION_ID_PERSONAL_REPORT_TO_DATE,
                true,
                "To Date",
                date, minDate, minAgeCalendar.getTime(), maxDate, tz, 2, format)
    }

    fun addBirthDay(settingsFragment: SettingsFragment, unitsType: UnitsType) {

        // Same UTC bounds as the one-argument addBirthDay (1, 25 and 150 years back), plus a
        // display format chosen by units.
        val tz = TimeZone.getTimeZone("Etc/GMT+0")

        val minAgeCalendar = GregorianCalendar.getInstance()
        minAgeCalendar.setTimeZone(tz)
        minAgeCalendar.add(Calendar.YEAR, -1)
        val maxDate = minAgeCalendar.getTime()

        minAgeCalendar.add(Calendar.YEAR, -24)
        val minDate = minAgeCalendar.getTime()

        minAgeCalendar.add(Calendar.YEAR, -125)

        // Locale.US keeps digits and separators fixed. 5 March 1990 shows as 03/05/1990 for
        // imperial and as 05/03/1990 otherwise.
        val format = if (unitsType == UnitsType.IMPERIAL)
            SimpleDateFormat("MM/dd/yyyy", Locale.US)
        else
            SimpleDateFormat("dd/MM/yyyy", Locale.US)

        settingsFragment.addOptionWithDateTimeValue(
                OPTION_ID_PERSONAL_DATE_OF_BIRTH,
                true,
                context.getText(R.string.activity_settings_option_date_of_birth_title),
                profile.birthday,
                minDate,
                minAgeCalendar.getTime(),
                maxDate,
                tz,
                2,
                format)
    }

    fun addDate(settingsFragment: SettingsFragment) {
        // Preselects the current moment in the device time zone, with the same 0, 24 and 149-year
        // bounds as the report date rows.
        val tz = TimeZone.getDefault()
        val minAgeCalendar = GregorianCalendar.getInstance()
        minAgeCalendar.setTimeZone(tz)
        minAgeCalendar.add(Calendar.YEAR, 0)
        val maxDate = minAgeCalendar.getTime()

        minAgeCalendar.add(Calendar.YEAR, -24)
        val minDate = minAgeCalendar.getTime()

        minAgeCalendar.add(Calendar.YEAR, -125)

        settingsFragment.addOptionWithDateTimeValue(
                OPTION_ID_DATE,
                true,
                context.getText(R.string.activity_settings_option_date_of_birth_title),
                Date(), minDate, minAgeCalendar.getTime(), maxDate, tz, 2)
    }

    fun addGender(settingsFragment: SettingsFragment) {
        // Index order matters: female is 0 and male is 1, the same order the gender branch of
        // onOptionValueChanged decodes.
        val available = arrayOf(context.getText(R.string.activity_settings_option_gender_value_female), context.getText(R.string.activity_settings_option_gender_value_male))
        // Null, UNKNOWN and OTHER all show no selection; MALE gives 1 and any other gender gives
        // 0.
        val genderValue = (if (profile.gender != null && profile.gender !== Gender.UNKNOWN && profile.gender !== Gender.OTHER) if (Gender.MALE == profile.gender) 1 else 0 else null) as Int?
        settingsFragment.addOptionWithRadioChoiceValue(
                OPTION_ID_PERSONAL_GENDER,
                true,
                context.getText(R.string.activity_settings_option_gender_title),
                genderValue,
                available)
    }

    @JvmOverloads fun addUnits(settingsFragment: SettingsFragment, withPadding: Boolean = false) {
        // Imperial is index 0 and metric is index 1; any units value other than IMPERIAL selects
        // 1.
        val available = arrayOf(context.getText(R.string.activity_settings_option_units_value_imperial), context.getText(R.string.activity_settings_option_units_value_metric))
        settingsFragment.addOptionWithChoiceValue(
                OPTION_ID_UNITS,
                true,
                context.getText(R.string.activity_settings_option_units_title),
                if (UnitsType.IMPERIAL != profile.unitsOrDefault) 1 else 0,
                available, withPadding)
    }

    fun addGBUnits(settingsFragment: SettingsFragment) {
        // The mg/dL label is at 0 and mmol/L at 1. The stored string is matched here ignoring
        // case, while the change branch writes the exact strings "mg/dL" and "mmol/L".
        val available = arrayOf(context.getText(R.string.activity_settings_option_glucose_units_value_mg), context.getText(R.string.activity_settings_option_glucose_units_value_mmol))
        settingsFragment.addOptionWithChoiceValue(
                OPTION_ID_GB_UNITS,
                true,
                context.getText(R.string.activity_settings_option_glucose_units_title),
                if (profile.glucoseUnitsOrDefault.equals("mmol/L", ignoreCase = true)) 1 else 0,
                available, false)
    }

    fun addLocationClientType(settingsFragment: SettingsFragment) {
        // Native is at 0 and Google Play services at 1. A null profile value falls back to
        // DEFAULT_LOCATION_CLIENT_TYPE (GOOGLE), so it shows index 1.
        val available = arrayOf(context.getText(R.string.activity_settings_option_location_client_native), context.getText(R.string.activity_settings_option_location_client_google_play_services))
        settingsFragment.addOptionWithChoiceValue(
                OPTION_ID_LOCATION_CLIENT_TYPE,
                true,
                context.getText(R.string.activity_settings_option_location_client_title),
                if (LocationClientType.GOOGLE === getLocationClientType(profile, SettingsHelper.DEFAULT_LOCATION_CLIENT_TYPE)) 1 else 0,
                available,
                false)
    }

    @JvmOverloads fun addBodyType(settingsFragment: SettingsFragment, withPadding: Boolean = false) {
        val available = arrayOf(context.getText(R.string.activity_settings_option_body_type_regular), context.getText(R.string.activity_settings_option_body_type_athletic))
        // Null or UNKNOWN shows no selection, ATHLETIC gives 1 and any other type gives 0, the
        // inverse of the body-type branch.
        val bodyTypeValue = (if (profile.bodyType != null && profile.bodyType !== BodyType.UNKNOWN) if (BodyType.ATHLETIC == profile.bodyType) 1 else 0 else null) as Int?
        settingsFragment.addOptionWithChoiceValue(
                OPTION_ID_PERSONAL_BODY_TYPE,
                true,
                context.getText(R.string.activity_settings_option_body_type_title),
                bodyTypeValue,
                available, withPadding)
    }

    fun addStrideLengths(settingsFragment: SettingsFragment) {
        val units = profile.unitsOrDefault
        // -- add automatic availability flag option
        settingsFragment.addOptionWithSwitchValue(
                OPTION_ID_STRIDE_LENGTH_AUTOMATIC,
                true,
                context.getText(R.string.activity_settings_option_automatic_stride_calculation_title),
                profile.isAutomaticStrideCalculationEnabled(true))
        val converter = ConvertersUtils.getLengthConverter(units)
        // Negates the same call that sets the switch, so both stride rows are enabled exactly when
        // the switch is off.
        val manualInputEnabled = !profile.isAutomaticStrideCalculationEnabled(true)
        // recompute stride lengths while automatic calculation is on
        if (!manualInputEnabled) {
            // Written into the profile before the rows are added, so the rows show the computed
            // lengths and the saved copy carries them.
            profile.runningStrideLength = profile.computeApproximateRunningStrideLength()
            profile.walkingStrideLength = profile.computeApproximateWalkingStrideLength()
        }

        // The walking and running rows use the same numeric arguments and the same length
        // converter for the profile's units.
        settingsFragment.addOptionWithNumberValue(
                OPTION_ID_STRIDE_LENGTH_WALK,
                manualInputEnabled,
                context.getText(R.string.activity_settings_option_walking_stride_length_title),
                profile.walkingStrideLength, 0.67, 0.1, 2.0, 0, null, converter, null, null)
        settingsFragment.addOptionWithNumberValue(
                OPTION_ID_STRIDE_LENGTH_RUN,
                manualInputEnabled,
                context.getText(R.string.activity_settings_option_running_stride_length_title),
                profile.runningStrideLength, 0.67, 0.1, 2.0, 0, null, converter, null, null)
    }

    fun addSaveToPhotoGallery(settingsFragment: SettingsFragment) {
        // The row shows the value of isSavePhotosToGalleryEnabled(false); changes come back
        // through the save-photo branch, which writes only when the value differs.
        settingsFragment.addOptionWithSwitchValue(
                OPTION_ID_SAVE_PHOTO_TO_GALLERY,
                true,
                context.getText(R.string.activity_settings_option_save_photos_to_gallery_title),
                profile.isSavePhotosToGalleryEnabled(false))

    }

    /**
     * Maps a row's new value back onto the profile copy or, for the report dates, into
     * preferences. The fragment and oldValue are never read, and ids without a branch are ignored.
     * Most branches call the setter only when the value differs, so repeating the same value
     * leaves the setter uncalled.
     */
    override fun onOptionValueChanged(sf: OptionsFragment?,
                                      optionId: Int,
                                      oldValue: Any?,
                                      newValue: Any?) {
        when (optionId) {
            SettingsHelper.OPTION_ID_FULL_NAME_FOR_REPORTS -> {
                // trim with the predicate it <= ' ' strips spaces and control characters at both
                // ends; null becomes an empty name rather than null.
                val newValueStr = newValue?.toString()?.trim { it <= ' ' } ?: ""
                profile.name = newValueStr
            }

            SettingsHelper.OPTION_ID_PERSONAL_EMAIL -> {
                // Unlike the reports email branch, this one does not trim.
                val newValueStr = newValue.toString()
                profile.email = newValueStr
            }

            SettingsHelper.OPTION_ID_PERSONAL_HEIGHT -> {
                var newValueDbl: Double? = null
                if (newValue != null)
                    // Any Number is accepted and widened; for example, Float 1.8f becomes
                    // 1.7999999523162842 as a Double.
                    newValueDbl = (newValue as Number?)!!.toDouble()

                // A null value clears a stored height, because null differs from any set value.
                if (newValueDbl != profile.height) {
                    profile.height = newValueDbl
                }
            }

            SettingsHelper.OPTION_ID_PERSONAL_DATE_OF_BIRTH -> {
            val dateOfBirthValue = newValue as Date?
            if (dateOfBirthValue != null) {
                profile.birthday = dateOfBirthValue
            }
        }

            SettingsHelper.OPTION_ID_PERSONAL_GENDER -> {
                val gender = if (newValue != null)
                    // 0 maps to FEMALE and any other index to MALE; null maps to UNKNOWN, matching
                    // addGender's index order.
                    if ((newValue as Number?)!!.toInt() == 0)
                        Gender.FEMALE
                    else
                        Gender.MALE
                else
                    Gender.UNKNOWN

                if (profile.gender !== gender) {
                    profile.gender = gender
                }
            }

            SettingsHelper.OPTION_ID_PERSONAL_BODY_TYPE -> {
                val bodyType = if (newValue != null)
                    // 0 maps to REGULAR and any other index to ATHLETIC; null gives UNKNOWN, the
                    // inverse of addBodyType.
                    if ((newValue as Number?)!!.toInt() == 0)
                        BodyType.REGULAR
                    else
                        BodyType.ATHLETIC
                else
                    BodyType.UNKNOWN

                if (bodyType != profile.bodyType) {
                    profile.bodyType = bodyType
                }
            }

            SettingsHelper.OPTION_ID_PERSONAL_ABOUT -> {
                val newValueStr = newValue?.toString()?.trim { it <= ' ' } ?: ""
                profile.about = newValueStr
            }

            SettingsHelper.OPTION_ID_EMAIL_FOR_REPORTS -> {
                val newValueStr = newValue?.toString()?.trim { it <= ' ' } ?: ""
                profile.email = newValueStr
            }

            SettingsHelper.OPTION_ID_UNITS -> {
                var units: UnitsType? = null
                if (newValue != null)
                    // 0 gives IMPERIAL and any other index METRIC. Null leaves units at null,
                    // after which unitsOrDefault decides what the add methods use.
                    units = if ((newValue as Number?)!!.toInt() == 0)
                        UnitsType.IMPERIAL
                    else
                        UnitsType.METRIC

                if (units != profile.units) {
                    profile.units = units
                }
            }

            SettingsHelper.OPTION_ID_GB_UNITS -> {
                // The value is cast and asserted with !!, so this row must always deliver a
                // non-null Number. 0 stores "mg/dL" and anything else "mmol/L".
                val gbUnits = if ((newValue as Number?)!!.toInt() == 0)
                    "mg/dL"
                else
                    "mmol/L"

                // The comparison uses the defaulted value, so choosing the unit that
                // glucoseUnitsOrDefault already reports leaves glucoseUnits as stored, even when
                // that is null.
                if (profile.glucoseUnitsOrDefault != gbUnits) {
                    profile.glucoseUnits = gbUnits
                }
            }

            SettingsHelper.OPTION_ID_LOCATION_CLIENT_TYPE -> {
                // Null and 0 both give NATIVE, and any nonzero index gives GOOGLE; identity
                // comparison is enough for enum constants.
                val locationClientType = if (newValue != null && (newValue as Number?)!!.toInt() != 0) LocationClientType.GOOGLE else LocationClientType.NATIVE
                if (locationClientType !== profile.locationClientType) {
                    profile.locationClientType = locationClientType
                }
            }

            SettingsHelper.OPTION_ID_STRIDE_LENGTH_AUTOMATIC -> {
                // Only the flag changes here; calling updateStridesLength afterwards refreshes the
                // stride rows' enabled state and values.
                val newAutoValue = newValue as Boolean?
                if (newAutoValue != profile.isAutomaticStrideCalculationEnabled) {
                    profile.isAutomaticStrideCalculationEnabled = newAutoValue
                }
            }

            SettingsHelper.OPTION_ID_STRIDE_LENGTH_RUN -> {
                // The cast requires a Double or null; a boxed Int or Float here would throw
                // ClassCastException. The walking branch below has the same requirement.
                val newRunValue = newValue as Double?
                if (newRunValue != profile.runningStrideLength) {
                    profile.runningStrideLength = newRunValue
                }
            }

            SettingsHelper.OPTION_ID_STRIDE_LENGTH_WALK -> {
                val newWalkValue = newValue as Double?
                if (newWalkValue != profile.walkingStrideLength) {
                    profile.walkingStrideLength = newWalkValue
                }
            }

            SettingsHelper.OPTION_ID_SAVE_PHOTO_TO_GALLERY -> {
                val savePhotosToGalleryNewValue = newValue as Boolean?
                if (savePhotosToGalleryNewValue != profile.isSavePhotosToGalleryEnabled) {
                    profile.isSavePhotosToGalleryEnabled = savePhotosToGalleryNewValue
                }
            }
            SettingsHelper.OPTION_ID_HEARTHEALTH_CIRCLES -> {
                // setHeartHealthCircle runs whenever the value is null, even when nothing changed;
                // for a non-null value it runs only on a change.
                val done = newValue as Boolean?
                if (done == null || done != profile.isHeartHealthProgram) {
                    profile.setHeartHealthCircle(done)
                }
            }
            SettingsHelper.OPTION_ID_PERSONAL_REPORT_FROM_DATE -> {
                // The cast is non-null, so a null date throws here. The date is stored as epoch
                // milliseconds through the lazily created preferences.
                val value = newValue as Date
                prefs.reportsFromDate = value.time
            }

            SettingsHelper.OPTION_ID_PERSONAL_REPORT_TO_DATE -> {
                val value = newValue as Date
                prefs.reportsToDate = value.time
            }

            SettingsHelper.OPTION_ID_SLEEP_TIME_WAKEUP_PHASE -> {
                var value: Int? = null
                if (newValue != null)
                    // The picker works in tenths of the stored value: picker 2 stores 20, the
                    // inverse of addWakeUpPhase dividing 20 by 10.
                    value = (newValue as Number?)!!.toInt() * 10

                if (value != profile.wakeUpPhase) {
                    profile.wakeUpPhase = value
                }
            }

            SettingsHelper.OPTION_ID_SLEEP_TIME_SNOOZE_ENABLED -> {
                val done = newValue as Boolean?
                if (done != profile.isSnoozeEnabled) {
                    profile.isSnoozeEnabled = done
                }
            }

            SettingsHelper.OPTION_ID_SLEEP_TIME_VIBRATE_ENABLED -> {
                val vibrateEnabledValue = newValue as Boolean?
                if (vibrateEnabledValue != profile.isVibrateEnabled) {
                    profile.isVibrateEnabled = vibrateEnabledValue
                }
            }

            SettingsHelper.OPTION_ID_SLEEP_TIME_SNOOZE_DURATION -> {
                var value: Int? = null
                if (newValue != null) {
                    // Stored as the raw picker integer, unscaled, unlike the wake-up phase.
                    value = (newValue as Number?)!!.toInt()
                }
                if (value != profile.snoozeDuration) {
                    profile.snoozeDuration = value
                }
            }

            SettingsHelper.OPTION_ID_SLEEP_TIME_RINGTONE -> {
                // Null selects index 0, and the index must lie within TITLES_LIST or the lookup
                // throws. The index order is the same one addRingtone builds.
                val idx = if (newValue != null) (newValue as Number?)!!.toInt() else 0
                val selectedRingTone = SleepTimeAlarmReferences.TITLES_LIST[idx]
                if (selectedRingTone == null || selectedRingTone != profile.ringtone) {
                    profile.ringtone = selectedRingTone
                }
            }
        }

    }

    /**
     * Called when a row with a launch URI is tapped; only the weight row is handled here.
     */
    override fun onOptionValueLaunchUri(fragment: OptionsFragment, optionId: Int, launchUri: Uri): Boolean {
        if (optionId == SettingsHelper.OPTION_ID_PERSONAL_WEIGHT) {
            val activity = fragment.activity
            val weightAct = ActivityDefinitionsProvider.getInstance().getActivityForType("weight", null)
            // Returns true only after starting the activity. Any other id, a fragment without an
            // activity, or a missing weight definition returns false.
            if (activity != null && weightAct != null) {
                UserActivityResolverActivity.start(activity, weightAct, fragment, profile)
                return true
            }
        }
        return false
    }


    /**
     * Using this method you may update stride length related option values and
     * enable/disable overall stride length group.
     * @param settingsFragment
     */
    fun updateStridesLength(settingsFragment: SettingsFragment?) {
        if (settingsFragment == null) return
        // manualStrides is true when automatic calculation is off, so the two stride options are
        // editable only in manual mode.
        val manualStrides = !profile.isAutomaticStrideCalculationEnabled(true)
        settingsFragment.setOptionEnabled(OPTION_ID_STRIDE_LENGTH_RUN, manualStrides)
        settingsFragment.setOptionEnabled(OPTION_ID_STRIDE_LENGTH_WALK, manualStrides)
        // In automatic mode the recomputed lengths are pushed into both the profile and the
        // visible rows; in manual mode the rows keep whatever the user entered.
        if (!manualStrides) {
            profile.runningStrideLength = profile.computeApproximateRunningStrideLength()
            profile.walkingStrideLength = profile.computeApproximateWalkingStrideLength()
            settingsFragment.setOptionValue(OPTION_ID_STRIDE_LENGTH_RUN, profile.runningStrideLength)
            settingsFragment.setOptionValue(OPTION_ID_STRIDE_LENGTH_WALK, profile.walkingStrideLength)
        }
    }

    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?, callback: DefaultCallback) {
        // Forwards results so the picture provider can finish a capture started through
        // showTakePhotoDialog, reporting to the caller's callback.
        pictureProvider.onActivityResult(activity, requestCode, resultCode, data, callback)
    }

    fun showTakePhotoDialog(activity: Activity, title: CharSequence, type: Int) {
        pictureProvider.showTakePhotoDialog(activity, title, type, null)
    }

    fun addStepCounterOption(stepClient: SettingsFragment, useGoogleFit: Boolean) {
        // Starts with the pedometer label at index 0 and inserts the Google Fit label at
        // GOOGLE_FIT_VALUE_INDEX. ArrayList.add(index, element) accepts an index up to the current
        // size, which is 1 at this point.
        val available = ArrayList<CharSequence>(2)
        available.add(context.getText(R.string.activity_settings_sensor_option_pedometer))
        available.add(GOOGLE_FIT_VALUE_INDEX, googleFitValue)

        // The initial choice is 1 when useGoogleFit is true, the same position as
        // GOOGLE_FIT_VALUE_INDEX.
        addStepCounterOptions(stepClient, available, if (useGoogleFit) 1 else 0)
    }

    fun isGoogleFitClientOptionSelected(stepClient: SettingsFragment?): Boolean {
        // Reads the fragment's stored value for the step-counter row. A null fragment, a missing
        // entry or a null value all give false.
        val stepCounterClientOptionValue = stepClient?.mOptionsValues?.get(OPTION_ID_STEP_COUNTER_CLIENT_TYPE)
        return stepCounterClientOptionValue?.value == GOOGLE_FIT_VALUE_INDEX
    }

    private val googleFitValue: CharSequence
        get() {
            return context.getText(R.string.activity_settings_sensor_option_google_fit)
        }

    /**
     * Callers may pass their own list and index, but isGoogleFitClientOptionSelected still treats
     * index 1 as Google Fit.
     */
    fun addStepCounterOptions(stepClient: SettingsFragment, options: List<CharSequence>, initialIndex: Int) {
        stepClient.addOptionWithChoiceValue(
                OPTION_ID_STEP_COUNTER_CLIENT_TYPE,
                true,
                context.getText(R.string.activity_settings_step_counting_option_title),
                initialIndex,
                options,
                false)
    }

    fun addRingtone(settingsFragment: SettingsFragment) {

        // With no match the first title (index 0) is preselected, and a null ringtone is compared
        // as "". When several titles match ignoring case, the last one wins, because the loop
        // keeps overwriting the index.
        val selectedRingTone = if (profile.ringtone == null) "" else profile.ringtone
        var index = 0
        var selectedRingToneIndex = 0
        val ringtonesCount = SleepTimeAlarmReferences.TITLES_LIST.size
        val available = ArrayList<CharSequence>(ringtonesCount)
        for (ringTone in SleepTimeAlarmReferences.TITLES_LIST) {
            available.add(ringTone)
            if (ringTone.equals(selectedRingTone, true)) {
                selectedRingToneIndex = index
            }
            ++index
        }

        settingsFragment.addOptionWithChoiceValue(
                OPTION_ID_SLEEP_TIME_RINGTONE,
                true,
                context.getText(R.string.activity_settings_option_ringtone_title),
                selectedRingToneIndex,
                available,
                false)
    }

    fun addWakeUpPhase(settingsFragment: SettingsFragment) {

        // The stored value is divided by 10 for the picker, and null is treated as 30, so both
        // null and 30 give 3.0 and 20 gives 2.0.
        val wakeUpPhase = (if (profile.wakeUpPhase == null)
            30.0
        else
            profile.wakeUpPhase!!.toDouble()) / 10f


        val units = profile.unitsOrDefault
        // Shows picker value 3 as "30", so the screen displays the stored scale.
        val wakeUpFormatter = WakeUpPhaseFormatter()

        settingsFragment.addOptionWithNumberValue(
                OPTION_ID_SLEEP_TIME_WAKEUP_PHASE,
                true,
                context.getText(R.string.settings_wakePhase_title),
                wakeUpPhase,
                0.0,
                0.0,
                3.0,
                0,
                "",
                ConvertersUtils.getSleepTimeConverter(units),
                wakeUpFormatter,
                null)
    }

    fun addDurationPhase(settingsFragment: SettingsFragment) {
        // The duration is passed to the picker unscaled, matching the snooze-duration branch,
        // which stores the picker integer as it is.
        val snoozeDuration = profile.getSnoozeDuration(10)
        val units = profile.unitsOrDefault

        settingsFragment.addOptionWithNumberValue(
                OPTION_ID_SLEEP_TIME_SNOOZE_DURATION,
                true,
                context.getText(R.string.settings_alarmSnooze_duration),
                snoozeDuration.toDouble(),
                1.0,
                1.0,
                60.0,
                0,
                "",
                ConvertersUtils.getSleepTimeConverter(units),
                null,
                null)
    }

    fun addVibrateValue(settingsFragment: SettingsFragment) {
        // A null vibrate flag shows as off, while addSnoozeValue below shows a null snooze flag as
        // on.
        settingsFragment.addOptionWithSwitchValue(
                OPTION_ID_SLEEP_TIME_VIBRATE_ENABLED,
                true,
                context.getText(R.string.activity_settings_option_vibration_title),
                profile.isVibrateEnabled ?: false)
    }

    fun addSnoozeValue(settingsFragment: SettingsFragment) {
        settingsFragment.addOptionWithSwitchValue(
                OPTION_ID_SLEEP_TIME_SNOOZE_ENABLED,
                true,
                context.getText(R.string.activity_settings_option_snooze_enabled_title),
                profile.isSnoozeEnabled ?: true)
    }

    /**
     * Open so subclasses can replace this row; a null program flag shows as off.
     */
    open fun addHeartHealthCircles(settingsFragment: SettingsFragment) {
        settingsFragment.addOptionWithSwitchValue(
                OPTION_ID_HEARTHEALTH_CIRCLES,
                true,
                context.getText(R.string.activity_settings_option_hearthealth_cirlces_title),
                profile.isHeartHealthProgram ?: false)
    }

    fun addStepCounting(settingsFragment: SettingsFragment, itemName: String, value: Boolean, listener: BeforeOptionCheckedListener?) {
        settingsFragment.addOptionWithSwitchValue(
                OPTION_ID_STEP_COUNTING,
                true,
                itemName,
                value,
                listener)
    }

    fun addShowStepCountingNotification(settingsFragment: SettingsFragment, listener: BeforeOptionCheckedListener?) {
        // The state comes from StepSettingsHelper rather than the profile; neither this id nor
        // OPTION_ID_STEP_COUNTING has a branch in onOptionValueChanged.
        val enabled = StepSettingsHelper.isStepCountingNotificationEnabled()
        settingsFragment.addOptionWithSwitchValue(
                OPTION_ID_STEP_COUNTING_NOTIFICATION,
                true,
                context.getString(R.string.activity_settings_step_counting_notification),
                enabled,
                listener)
    }

    /**
     * Formats picker values as plain integers with %d; for example, 5 gives "5". Used only for the
     * imperial height picker.
     */
    private class SingleDigitNumberFormatter : NumberPicker.Formatter {
        override fun format(value: Int): String {
            return String.format("%d", value)
        }
    }

    /**
     * Multiplies by 10 for display, so picker 2 shows "20", the same ×10 applied when the wake-up
     * phase is stored.
     */
    private class WakeUpPhaseFormatter : NumberPicker.Formatter {
        override fun format(value: Int): String {
            return String.format("%d", value * 10)
        }
    }

    companion object {

        // Be careful: id mapping is distributed among multiple contexts
        const val OPTION_ID_FULL_NAME_FOR_REPORTS = 0
        const val OPTION_ID_PERSONAL_EMAIL = 1
        const val OPTION_ID_PERSONAL_WEIGHT = 2
        const val OPTION_ID_PERSONAL_HEIGHT = 3
        const val OPTION_ID_PERSONAL_DATE_OF_BIRTH = 4
        const val OPTION_ID_VERY_LOW_BG = 2
        const val OPTION_ID_LOW_BG = 3
        const val OPTION_ID_VERY_HIGH_BG = 4
        const val OPTION_ID_HIGH_BG = 5
        const val OPTION_ID_PERSONAL_BODY_TYPE = 6
        const val OPTION_ID_PERSONAL_ABOUT = 7
        const val OPTION_ID_EMAIL_FOR_REPORTS = 8
        const val OPTION_ID_PERSONAL_GENDER = 5
        const val OPTION_ID_UNITS = 16
        const val OPTION_ID_GB_UNITS = 17
        private const val PREFS_FROM_DATE = "Prefs_From_Date"
        /**
         * Bundle key under which saveToBundle stores the working copy.
         */
        private const val KEY_USER_PROFILE = "SettingsHelperUserProfile"
        private const val PREFS_TO_DATE = "Prefs_To_Date"
        /**
         * These two ids are the only ones whose changes onOptionValueChanged writes to
         * ProjectPreferences instead of the profile.
         */
        const val OPTION_ID_PERSONAL_REPORT_FROM_DATE = 1025
        const val OPTION_ID_PERSONAL_REPORT_TO_DATE = 1026
        const val OPTION_ID_DATE = 4
        const val OPTION_ID_RESTING_HEART_RATE = 144
        // stepsCounter-related options
        const val OPTION_ID_STEP_COUNTING = 50
        const val OPTION_ID_STEP_COUNTING_NOTIFICATION = 51
        const val OPTION_ID_STEP_COUNTER_CLIENT_TYPE = 52
        const val OPTION_ID_SLEEP_TIME_WAKEUP_PHASE = 52
        const val OPTION_ID_SLEEP_TIME_SNOOZE_ENABLED = 55
        const val OPTION_ID_SLEEP_TIME_VIBRATE_ENABLED = 64
        //Sleep timer ringtone settings
        const val OPTION_ID_SLEEP_TIME_RINGTONE = 53
        const val OPTION_ID_SLEEP_TIME_SNOOZE_DURATION = 57
        // location-related options
        const val OPTION_ID_LOCATION_CLIENT_TYPE = 49

        const val OPTION_ID_SAVE_PHOTO_TO_GALLERY = 48

        const val OPTION_ID_HEARTHEALTH_CIRCLES = 71

        const val OPTION_ID_STRIDE_LENGTH_AUTOMATIC = 32
        const val OPTION_ID_STRIDE_LENGTH_RUN = 33
        const val OPTION_ID_STRIDE_LENGTH_WALK = 34


        /**
         * Used when the profile has no location client type, which makes addLocationClientType
         * preselect index 1.
         */
        val DEFAULT_LOCATION_CLIENT_TYPE = LocationClientType.GOOGLE

        /**
         * Returns the stored type, or ifNull when the profile has none.
         */
        fun getLocationClientType(profile: UserProfile, ifNull: LocationClientType): LocationClientType {
            return profile.locationClientType ?: ifNull
        }
    }
}
