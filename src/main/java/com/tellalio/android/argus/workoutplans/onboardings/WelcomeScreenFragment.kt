/*
 * Collects a name, gender and birthday on a workout plan onboarding screen, saves them to the user
 * profile and then moves on to the goals screen. When the view is created it logs a start event
 * and loads the stored profile. It fills the fields from that profile, or from a default date, and
 * only then attaches the click listeners, so every click handler can rely on userProfile being
 * set. The three date labels act as working state: onDateSet writes them, calendarView reads them
 * back to seed the picker, and the continue handler turns them into a GMT birthday through
 * getMonthValue.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.api.model.Gender
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.ViewUtils
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Implements both listener interfaces so one instance serves as the date picker callback and as
 * the click listener for all eleven views wired in showUserData; onClick dispatches on the view
 * id.
 */
class WelcomeScreenFragment : DisposableFragment(), DatePickerDialog.OnDateSetListener,
    View.OnClickListener {

    /**
     * Created in logCleverTapEvents during onViewCreated, so it is ready before any click can
     * reach onClick.
     */
    lateinit var cleverTapEventsHelper: CleverTapEventsLogger

    /**
     * Assigned only when the repository emits a profile; the click listeners are attached after
     * that assignment, so no handler can read it uninitialised.
     */
    lateinit var userProfile: UserProfile

    companion object {
        fun newInstance(): WelcomeScreenFragment = WelcomeScreenFragment()

        /**
         * These two strings are the only customer types passed to logBasicProfileEvent.
         */
        private const val FREE_CUSTOMER_TYPE = "Free"
        private const val PREMIUM_CUSTOMER_TYPE = "Premium"
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Any of the six date boxes or labels opens the same spinner picker.
            R.id.monthView, R.id.dayView, R.id.yearView, R.id.monthValue, R.id.dayValue, R.id.yearValue -> {
                calendarView()
            }
            // The icon and its surrounding layout both count as choosing this gender: the model
            // changes first, then onViewSelected swaps the colours of the pair.
            R.id.femaleIcon, R.id.femaleLayoutView -> {
                userProfile.gender = Gender.FEMALE
                onViewSelected(
                    selectedIcon = requireView().findViewById<View>(R.id.femaleIcon) as CenteredCustomFontView,
                    unselectedIcon = requireView().findViewById<View>(R.id.maleIcon) as CenteredCustomFontView,
                    selectedLayout = requireView().findViewById<View>(R.id.femaleLayoutView) as RelativeLayout,
                    unselectedLayout = requireView().findViewById<View>(R.id.maleLayoutView) as RelativeLayout,
                    selectedText = requireView().findViewById<View>(R.id.femaleText) as TextView,
                    unselectedText = requireView().findViewById<View>(R.id.maleText) as TextView,
                    selectedIconHint = requireView().findViewById<View>(R.id.femaleIcon) as CenteredCustomFontView,
                    unselectedIconHint = requireView().findViewById<View>(R.id.maleIcon) as CenteredCustomFontView
                )
            }
            R.id.maleIcon, R.id.maleLayoutView -> {
                userProfile.gender = Gender.MALE
                onViewSelected(
                    selectedIcon = requireView().findViewById<View>(R.id.maleIcon) as CenteredCustomFontView,
                    unselectedIcon = requireView().findViewById<View>(R.id.femaleIcon) as CenteredCustomFontView,
                    selectedLayout = requireView().findViewById<View>(R.id.maleLayoutView) as RelativeLayout,
                    unselectedLayout = requireView().findViewById<View>(R.id.femaleLayoutView) as RelativeLayout,
                    selectedText = requireView().findViewById<View>(R.id.maleText) as TextView,
                    unselectedText = requireView().findViewById<View>(R.id.femaleText) as TextView,
                    selectedIconHint = requireView().findViewById<View>(R.id.maleIcon) as CenteredCustomFontView,
                    unselectedIconHint = requireView().findViewById<View>(R.id.femaleIcon) as CenteredCustomFontView
                )
            }
            R.id.continuebtn -> {
                // An empty field leaves any earlier name untouched, so clearing the box does not
                // erase a stored name.
                if (requireView().findViewById<EditText>(R.id.name).text.isNotEmpty()) {
                    userProfile.name =
                        requireView().findViewById<EditText>(R.id.name).text.toString()
                }
                if (requireView().findViewById<TextView>(R.id.yearValue).text.isNotEmpty()) {
                    // The month is written as a number without padding, so June 15 gives "6/15/"
                    // followed by the year; the MM pattern still parses the single digit.
                    val dateString =
                        "${getMonthValue()}/${requireView().findViewById<TextView>(R.id.dayValue).text}/${requireView().findViewById<TextView>(
                            R.id.yearValue).text}"
                    val sdf = SimpleDateFormat("MM/dd/yyyy", Locale.US)
                    // Parsing in GMT stores the birthday as midnight GMT, which the GMT calendar
                    // in showUserData reads back as the same day; a calendar set five hours behind
                    // GMT would read June 15 as June 14.
                    sdf.timeZone = TimeZone.getTimeZone("GMT")
                    val date = sdf.parse(dateString)
                    userProfile.birthday = date
                }
                // The customer type is Premium only when a status exists and isPremium is true; a
                // missing status gives Free and logs no trial event.
                val premiumStatus = UserProfile.getPremiumStatus()
                val customerType: String = if (premiumStatus != null) {
                    if (premiumStatus.isPremium) {
                        val keyStatusAssets = premiumStatus.assets
                        if (keyStatusAssets != null) {
                            // Only the first asset decides the trial flag, by whether its product
                            // id contains "trial"; when assets is null, no trial event is logged.
                            if (keyStatusAssets[0].productId.contains("trial")) {
                                cleverTapEventsHelper.logTrialEvent(true)
                            } else {
                                cleverTapEventsHelper.logTrialEvent(false)
                            }
                        }
                        PREMIUM_CUSTOMER_TYPE
                    } else {
                        // A non-premium status always logs a false trial event before reporting
                        // Free.
                        cleverTapEventsHelper.logTrialEvent(false)
                        FREE_CUSTOMER_TYPE
                    }
                } else {
                    FREE_CUSTOMER_TYPE
                }
                // A missing name is sent as an empty string and a missing birthday as the current
                // time; a null gender becomes the text "null" through Kotlin's toString on a
                // nullable value.
                cleverTapEventsHelper.logBasicProfileEvent(
                    customerType,
                    userProfile.name ?: "",
                    userProfile.gender.toString(),
                    userProfile.birthday ?: Date()
                )
                // The profile is written to the repository before navigation, and the cast
                // requires the host activity to be a WorkoutPlansOnboardingFragmentManager.
                TestProfileRepositoryImpl.updateUser(userProfile)
                (activity as WorkoutPlansOnboardingFragmentManager)
                    .changeFragment(WPGoalsScreenFragment(), false, "WPGoalsScreenFragment")
            }
        }
    }

    /**
     * monthOfYear is zero-based, so a value of 5 indexes the sixth short month name of the default
     * locale; getMonthValue later maps that name back to 6.
     */
    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        requireView().findViewById<TextView>(R.id.monthValue).text = DateFormatSymbols().shortMonths[monthOfYear].toString()
        requireView().findViewById<TextView>(R.id.dayValue).text = dayOfMonth.toString()
        requireView().findViewById<TextView>(R.id.yearValue).text = year.toString()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_workoutplans_welcome_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The start event is logged on every view creation, before the profile is loaded.
        logCleverTapEvents()

        // Each profile the repository emits replaces userProfile and redraws the form; errors are
        // only logged, so the listeners stay unattached and the form does not respond to clicks.
        disposeOnDetach(
            TestProfileRepositoryImpl.getUser().subscribe(
                {
                    userProfile = it
                    showUserData()
                },
                { logOnError(it) }
            )
        )
    }

    private fun logCleverTapEvents() {
        // A new logger is created each time the view is created, replacing the previous one.
        cleverTapEventsHelper = CleverTapEventsLogger()
        cleverTapEventsHelper.logEvent("Workout Plan - Onboarding Start")
    }

    private fun showUserData() {
        requireView().findViewById<EditText>(R.id.name).setText(userProfile.name)
        // The gender icons are font glyphs, looked up by key in ArgusIconMap and set as text.
        requireView().findViewById<CenteredCustomFontView>(R.id.maleIcon).setText(
            ArgusIconMap.getInstance().get("argus_boy"))
        requireView().findViewById<CenteredCustomFontView>(R.id.femaleIcon).setText(
            ArgusIconMap.getInstance().get("argus-fb-girl"))

        // A stored birthday is split in GMT, the time zone it was parsed in. The date fields of the Calendar
        // set the labels, and the month index selects the short name.
        if (userProfile.birthday != null) {
            val date = userProfile.birthday
            val cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
            cal.time = date
            val datyOfTheMonth = cal.get(Calendar.DAY_OF_MONTH)
            val monthOfTheYear = cal.get(Calendar.MONTH)
            val year = cal.get(Calendar.YEAR)
            requireView().findViewById<TextView>(R.id.monthValue).text = DateFormatSymbols().shortMonths[monthOfTheYear].toString()
            requireView().findViewById<TextView>(R.id.dayValue).text = datyOfTheMonth.toString()
            requireView().findViewById<TextView>(R.id.yearValue).text = year.toString()
        } else {
            // With no stored birthday, the labels default to the local current year minus 25,
            // month index 5 and day 15, the same values calendarView falls back to.
            val cal = Calendar.getInstance()
            cal.add(Calendar.YEAR, -25)
            val year = cal.get(Calendar.YEAR)
            var selectedMonth = 5
            requireView().findViewById<TextView>(R.id.monthValue).text = DateFormatSymbols().shortMonths[selectedMonth].toString()
            // The variable is reused here to hold the day label value, 15.
            selectedMonth = 15
            requireView().findViewById<TextView>(R.id.dayValue).text = selectedMonth.toString()
            requireView().findViewById<TextView>(R.id.yearValue).text = year.toString()
        }
        // With a null gender neither option is restyled, so both keep their layout colours until
        // the user taps one.
        if (userProfile.gender != null) {
            if (userProfile.gender == Gender.MALE) {
                onViewSelected(
                    selectedIcon = requireView().findViewById<View>(R.id.maleIcon) as CenteredCustomFontView,
                    unselectedIcon = requireView().findViewById<View>(R.id.femaleIcon) as CenteredCustomFontView,
                    selectedLayout = requireView().findViewById<View>(R.id.maleLayoutView) as RelativeLayout,
                    unselectedLayout = requireView().findViewById<View>(R.id.femaleLayoutView) as RelativeLayout,
                    selectedText = requireView().findViewById<View>(R.id.maleText) as TextView,
                    unselectedText = requireView().findViewById<View>(R.id.femaleText) as TextView,
                    selectedIconHint = requireView().findViewById<View>(R.id.maleIcon) as CenteredCustomFontView,
                    unselectedIconHint = requireView().findViewById<View>(R.id.femaleIcon) as CenteredCustomFontView
                )
            } else {
                onViewSelected(
                    selectedIcon = requireView().findViewById<View>(R.id.femaleIcon) as CenteredCustomFontView,
                    unselectedIcon = requireView().findViewById<View>(R.id.maleIcon) as CenteredCustomFontView,
                    selectedLayout = requireView().findViewById<View>(R.id.femaleLayoutView) as RelativeLayout,
                    unselectedLayout = requireView().findViewById<View>(R.id.maleLayoutView) as RelativeLayout,
                    selectedText = requireView().findViewById<View>(R.id.femaleText) as TextView,
                    unselectedText = requireView().findViewById<View>(R.id.maleText) as TextView,
                    selectedIconHint = requireView().findViewById<View>(R.id.femaleIcon) as CenteredCustomFontView,
                    unselectedIconHint = requireView().findViewById<View>(R.id.maleIcon) as CenteredCustomFontView
                )
            }
        }
        // The listeners are attached last, once userProfile and the labels are filled, which is
        // what the click handlers depend on.
        requireView().findViewById<RelativeLayout>(R.id.monthView).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.dayView).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.yearView).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.monthValue).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.dayValue).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.yearValue).setOnClickListener(this)
        requireView().findViewById<CenteredCustomFontView>(R.id.femaleIcon).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.femaleLayoutView).setOnClickListener(this)
        requireView().findViewById<CenteredCustomFontView>(R.id.maleIcon).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.maleLayoutView).setOnClickListener(this)
        requireView().findViewById<XMLTypefaceTextView>(R.id.continuebtn).setOnClickListener(this)
    }

    /**
     * Shows the spinner picker with this fragment as its callback, so the chosen date comes back
     * through onDateSet; monthOfYear is zero-based.
     */
    private fun showDate(year: Int, monthOfYear: Int, dayOfMonth: Int, spinnerTheme: Int) {
        SpinnerDatePickerDialogBuilder()
            .context(activity)
            .callback(this)
            .spinnerTheme(spinnerTheme)
            .defaultDate(year, monthOfYear, dayOfMonth)
            .build()
            .show()
    }

    /**
     * Seeds the picker from the current labels or, when the month label is empty, from a default
     * of 25 years back, month index 5 and day 15.
     */
    fun calendarView() {
        val cal = Calendar.getInstance()
        cal.add(Calendar.YEAR, -25)
        val year = cal.get(Calendar.YEAR)
        val monthOfTheYear = getMonthValue()
        val datyOfTheMonth = 15
        if (requireView().findViewById<TextView>(R.id.monthValue).text.isNotEmpty()) {
            // The labels are parsed back to numbers and getMonthValue's 1..12 result is shifted to
            // zero-based; for "Jun", 15 and a year Y, the picker opens at Y, 5, 15.
            showDate(Integer.parseInt(
                requireView().findViewById<TextView>(R.id.yearValue).text.toString()),
                monthOfTheYear - 1,
                Integer.parseInt(requireView().findViewById<TextView>(R.id.dayValue).text.toString()),
                R.style.NumberPickerStyle)
        } else {
            showDate(year, 5, datyOfTheMonth, R.style.NumberPickerStyle)
        }
    }

    /**
     * Maps the month label back to 1..12 and gives 0 for any text it does not recognise. It matches
     * English full or short names and the default locale's short names, as written by onDateSet or
     * showUserData.
     */
    private fun getMonthValue(): Int {
        when (val month = requireView().findViewById<TextView>(R.id.monthValue).text.toString()) {
            "January", "Jan" -> {
                return 1
            }
            "February", "Feb" -> {
                return 2
            }
            "March", "Mar" -> {
                return 3
            }
            "April", "Apr" -> {
                return 4
            }
            "May" -> {
                return 5
            }
            "June", "Jun" -> {
                return 6
            }
            "July", "Jul" -> {
                return 7
            }
            "August", "Aug" -> {
                return 8
            }
            "September", "Sept", "Sep" -> {
                return 9
            }
            "October", "Oct" -> {
                return 10
            }
            "November", "Nov" -> {
                return 11
            }
            "December", "Dec" -> {
                return 12
            }
            else -> {
                // Labels in another locale fall through to this lookup: a default-locale short
                // name at index 2 returns 3, and an unknown label gives -1 from indexOf and so
                // returns 0.
                val index = DateFormatSymbols().shortMonths.indexOf(month)
                return if (index in 0..11) index + 1 else 0
            }
        }
    }

    /**
     * Styles one gender as chosen and the other as not; callers always pass matching male and
     * female views, with the icon views doubling as the hint views.
     */
    private fun onViewSelected(
        selectedIcon: CenteredCustomFontView,
        unselectedIcon: CenteredCustomFontView,
        selectedLayout: RelativeLayout,
        unselectedLayout: RelativeLayout,
        selectedText: TextView,
        unselectedText: TextView,
        selectedIconHint: CenteredCustomFontView,
        unselectedIconHint: CenteredCustomFontView
    ) {
        // The chosen icon is tinted white on a layout tinted with the workout colour, while the
        // other layout turns light grey and its icon takes the workout colour.
        ViewUtils.tintIfPossible(selectedIcon, requireContext(), R.color.white)
        ViewUtils.tintIfPossible(unselectedIcon, requireContext(), R.color.workout)
        ViewUtils.tintIfPossible(unselectedLayout, requireContext(), R.color.bg_light_grey_color)
        ViewUtils.tintIfPossible(selectedLayout, requireContext(), R.color.workout)
        // activity!! requires the fragment to be attached; the view is only restyled from clicks
        // or from the profile subscription.
        selectedText.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
        unselectedText.setTextColor(ContextCompat.getColor(activity!!, R.color.workout))
        // The hint colours are set on the same icon views, after the tints, and are reversed
        // relative to them: workout colour on the chosen icon, white on the other.
        selectedIconHint.setTextColor(ContextCompat.getColor(activity!!, R.color.workout))
        unselectedIconHint.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
    }
}
