/*
 * Shows one profile question (birth date, weight or height, chosen by the question's picker key)
 * as an editable row inside the embedded settings fragment, and turns the profile's value into a
 * questionnaire answer. The question arrives as a parcelable argument; onViewCreated sets the
 * question text and picker key, then asks UserProfileRetriever for the profile, and onRetrieved
 * stores it and adds the matching row. Each change reported by the options fragment is written
 * into the shared profile and saved through TestProfileRepositoryImpl. For a known picker key,
 * getAnswer reads that profile, so it must run only after onRetrieved has set it.
 */
package com.tellalio.android.argus.client_questionnaire

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.core.os.bundleOf
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.GlucoseQuestion
import com.tellalio.android.argus.api.model.GlucoseQuestionAnswer
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.fragments.OptionsFragment.OnOptionValueChangeListener
import com.tellalio.android.argus.localization.LocaleService
import com.tellalio.android.argus.localization.LocaleServiceImpl
import com.tellalio.android.argus.settings.SettingsFragment
import com.tellalio.android.argus.settings.SettingsHelper
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.ConvertersUtils
import com.tellalio.android.argus.utils.ViewUtils
import com.tellalio.android.argus.utils.units_converts.UnitsConverter
import com.tellalio.android.argus.view.XMLTypefaceTextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class QuestionnairePicker : BaseQuestionnaireFragment(),
    OptionsFragment.OnOptionValueChangeListener,
    UserProfileRetriever.UserRetrieveListener {

    companion object {
        private const val PLAN_DATA = "Plan_Data"
        /**
         * Packs the question into the arguments under PLAN_DATA, the same key onViewCreated reads
         * back, so the question must be parcelable for bundleOf to accept it.
         */
        fun newInstance(glucoseQuestion: GlucoseQuestion) = QuestionnairePicker().apply {
            arguments = bundleOf(PLAN_DATA to glucoseQuestion)
        }
        /**
         * Evaluates to 513; it is both the id given to the weight row in addWeight and the id
         * matched in onOptionValueChanged, so the two uses must stay equal.
         */
        const val OPTION_ID_PERSONAL_WEIGHT_CALORIES = 256 * 2 + 1
    }

    private var userProfileRetriever: UserProfileRetriever? = null
    /**
     * Set only in onRetrieved; getAnswer and onOptionValueChanged read it, so either running
     * before retrieval completes throws UninitializedPropertyAccessException.
     */
    private lateinit var profile: UserProfile

    /**
     * These three record values changed on this screen; null means untouched, in which case
     * getAnswer still accepts a value already present on the profile.
     */
    private var height: Double? = null
    private var weight: Double? = null
    private var dateOfBirth: Date? = null

    /**
     * Created in showUser, so onOptionValueLaunchUri fails if an option launches before the
     * profile has arrived.
     */
    private lateinit var settingsHelper: SettingsHelper

    /**
     * The profile is stored before showUser so later edits and getAnswer work on the same object
     * the rows were built from.
     */
    override fun onRetrieved(userProfile: UserProfile) {
        profile = userProfile
        showUser(profile)
    }

    private val localeService: LocaleService = LocaleServiceImpl()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frament_clientquestionnaire_picker, container, false)
    }

    private lateinit var glucoseQuestion: GlucoseQuestion

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The argument is required; a missing PLAN_DATA entry fails here with a
        // NullPointerException.
        val glucoseQuestion: GlucoseQuestion =
            requireArguments().getParcelable<GlucoseQuestion>(PLAN_DATA)!!

        // setUpUIData needs the view, which exists from onViewCreated on, and must set pickerKey
        // before showUser picks a row by it.
        setUpUIData(glucoseQuestion)
        this.glucoseQuestion = glucoseQuestion

        userProfileRetriever = UserProfileRetriever()
        userProfileRetriever!!.setRetrieveListener(this@QuestionnairePicker)
        userProfileRetriever!!.retrieveFromProfileRepository()
    }

    /**
     * Returns null for any key other than dob, weight or height, and also after a toast when
     * neither this screen nor the profile has a value; otherwise the text comes from the profile,
     * which onOptionValueChanged keeps current.
     */
    override fun getAnswer(): GlucoseQuestionAnswer? {
        when(pickerKey) {
            "dob" -> {
                if (dateOfBirth == null) {
                    if (profile.birthday == null) {
                        showFillTheValueToast()
                        return null
                    }
                }
                // Formats as two-digit day, two-digit month and four-digit year joined by dashes,
                // in GMT so the device time zone cannot shift the day.
                val format =
                    SimpleDateFormat("dd-MM-yyyy", localeService.locale)
                format.timeZone = TimeZone.getTimeZone("GMT")
                val date = format.format(profile.birthday)
                return GlucoseQuestionAnswer(glucoseQuestion.id, emptyList(), date)
            }
            "weight" -> {
                if (weight == null) {
                    if (profile.weight == null) {
                        showFillTheValueToast()
                        return null
                    }
                }
                // One decimal in the default locale, so 72.46 becomes 72.5 or 72,5 depending on
                // the device.
                return GlucoseQuestionAnswer(
                    glucoseQuestion.id,
                    emptyList(),
                    String.format("%.1f", profile.weight)
                )
            }
            "height" -> {
                if (height == null) {
                    if (profile.height == null) {
                        showFillTheValueToast()
                        return null
                    }
                }
                return GlucoseQuestionAnswer(
                    glucoseQuestion.id,
                    emptyList(),
                    String.format("%.1f", profile.height)
                )
            }
        }

        return null
    }

    private fun showFillTheValueToast() {
        Toast.makeText(
            requireActivity(),
            getString(R.string.please_fill_the_value), Toast.LENGTH_LONG
        ).show()
    }

    override fun onDestroy() {
        super.onDestroy()

        setOnOptionValueChangeListenerToFragments(null)
        userProfileRetriever = null
    }

    /**
     * Starts empty until setUpUIData runs; an empty or unknown key makes showUser add no row and
     * getAnswer return null.
     */
    private var pickerKey: String = ""
    private fun setUpUIData(glucoseQuestion: GlucoseQuestion) {
        view!!.findViewById<XMLTypefaceTextView>(R.id.question).text = glucoseQuestion.question
        pickerKey = glucoseQuestion.pickerKey
    }

    override fun onResume() {
        super.onResume()
        // The listener is attached on every resume rather than once.
        setOnOptionValueChangeListenerToFragments(this)
    }

    private fun setOnOptionValueChangeListenerToFragmentWithId(
        @IdRes optionFragmentId: Int,
        optionValueChangeListener: OnOptionValueChangeListener
    ) {
        // The child at this id must be an OptionsFragment or the cast throws.
        val fragment = childFragmentManager.findFragmentById(optionFragmentId) as OptionsFragment
        fragment.setOnOptionValueChangeListener(optionValueChangeListener)
    }

    private fun setOnOptionValueChangeListenerToFragments(listener: OnOptionValueChangeListener?) {
        if (listener != null) {
            setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_questionnaire, listener)
        }
    }

    override fun onOptionValueLaunchUri(
        fragment: OptionsFragment,
        optionId: Int,
        launchUri: Uri
    ): Boolean {
        // Delegates to the helper built in showUser.
        return settingsHelper.onOptionValueLaunchUri(fragment, optionId, launchUri)
    }

    override fun onOptionValueChanged(
        fragment: OptionsFragment,
        optionId: Int,
        from: Any?,
        to: Any
    ) {
        // Each branch writes the value to the shared profile and to the field getAnswer checks.
        when (optionId) {
            3 -> {
                // Any Number is accepted and widened, so an Int 170 becomes 170.0 before comparing
                // with profile.height.
                val height = (to as Number).toDouble()
                if (height != profile.height) {
                    profile.height = height
                    this.height = height
                }
            }
            OPTION_ID_PERSONAL_WEIGHT_CALORIES -> {
                // Only a Double passes this cast; another number type throws ClassCastException.
                val weight = to as Double
                if (weight != profile.weight) {
                    profile.weight = weight
                    this.weight = weight
                }
            }
            4 -> {
                // The birth date is stored without a change check.
                val dateOfBirth = to as Date
                profile.birthday = dateOfBirth
                this.dateOfBirth = dateOfBirth
            }
        }

        // Runs for every callback, so the profile is saved even when the id matched no branch or
        // the value was unchanged.
        TestProfileRepositoryImpl.updateUser(profile)
    }

    /**
     * Populates the settings fragment with a user instance.
     *
     * @param profile user
     */
    private fun showUser(profile: UserProfile) {
        // Returns before requireActivity when ContextUtils reports the activity gone or finishing,
        // leaving settingsHelper unset.
        if (ContextUtils.isGoneOrFinishing(activity)) {
            return
        }
        settingsHelper = SettingsHelper(profile, requireActivity())

        // The same child that receives the option listener, here cast to SettingsFragment, so it
        // must satisfy both casts.
        val settingsFragment = childFragmentManager.findFragmentById(R.id.fragment_questionnaire) as SettingsFragment

        when (pickerKey) {
            "dob" -> {
                settingsHelper.addBirthDay(settingsFragment)
            }
            "weight" -> {
                addWeight(settingsFragment, profile)
            }
            "height" -> {
                settingsHelper.addHeight(settingsFragment)
            }
        }
    }

    /**
     * Falls back to 68.05 when the profile has no weight and picks a converter from the profile's
     * units; the row is bounded to 0.0 through 398.0 with one fraction digit and carries
     * OPTION_ID_PERSONAL_WEIGHT_CALORIES so its edits reach the weight branch of
     * onOptionValueChanged.
     */
    private fun addWeight(settingsFragment: SettingsFragment, profile: UserProfile) {
        val weight = profile.weight ?: 68.05
        val converter: UnitsConverter = ConvertersUtils.getWeightConverter(
            profile.unitsOrDefault
        )

        val minWeight = 0.0
        val maxWeight = 398.0

        settingsFragment.addOptionWithNumberValueCalories(
            OPTION_ID_PERSONAL_WEIGHT_CALORIES,
            true,
            true,
            getString(R.string.activity_settings_option_weight_title),
            weight,
            40.0,
            minWeight,
            maxWeight,
            ViewUtils.fractionDigitsToFractionRange(1),
            null,
            converter,
            null,
            null,
            false
        )
    }
}
