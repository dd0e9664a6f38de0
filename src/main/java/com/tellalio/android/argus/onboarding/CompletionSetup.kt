/*
 * Final onboarding screen: it loads the user profile, shows the daily calorie budget and a
 * predicted date for reaching the saved goal weight, and on the next button marks calorie setup as
 * complete and opens the launcher screen. onCreate shows a loading dialog and asks
 * UserProfileRetriever for the profile. onRetrieved then stores the profile, fills the calorie
 * labels, clears the dialog and builds the goal text from getDateValue. Goal weight and weekly
 * rate come from the "Calories_Weight" preferences file. The same file holds the "lastActivity"
 * key, which onPause writes and the next button removes.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.main_menu.LaunchHelper
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.preferences.CMPreferences
import com.tellalio.android.argus.preferences.CMPreferencesImpl
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.NumberFormatUtils
import com.tellalio.android.argus.utils.UnitsConversionUtils
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.view.CenteredCustomFontView

import kotlinx.android.synthetic.main.activity_getstarted_setup.*

import java.text.NumberFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

import kotlin.math.abs

class CompletionSetup : BaseOnboardingActivity(), UserProfileRetriever.UserRetrieveListener {
    /**
     * Shared formatter whose fraction digits onRetrieved and getDateValue change, so later uses
     * round to at most one decimal.
     */
    private lateinit var nf: NumberFormat
    private lateinit var dateValue: String
    /**
     * Set only in onRetrieved; getDateValue and setupGoal read it, so they must run after the
     * profile arrives.
     */
    private lateinit var userProfile: UserProfile

    private lateinit var userProfileRetriever: UserProfileRetriever

    private lateinit var dialogUtils: DialogUtils

    private lateinit var sharedPreferences: SharedPreferences

    private val preferencesService: CMPreferences = CMPreferencesImpl()

    /**
     * Set by the next button before finish, so the onPause that follows does not record this
     * screen again.
     */
    private var setupCompleted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Calories)
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        setContentView(R.layout.activity_getstarted_setup)

        //show loading dialog
        dialogUtils = DialogUtils(this)
        // Stays up until onRetrieved clears it.
        dialogUtils.showLoadingDialog(this)

        sharedPreferences = getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE)

        initBackArrow()

        ColorUtils.setStatusBarColor(
                this,
                ContextCompat.getColor(this, R.color.system_bar_color),
                ContextCompat.getColor(this, R.color.system_bar_color)
        )

        userProfileRetriever = UserProfileRetriever()
        userProfileRetriever.setRetrieveListener(this)
        // Results come back through onRetrieved, since this activity is the registered listener.
        userProfileRetriever.retrieveFromProfileRepository()

        nf = NumberFormatUtils.newInstance()


        // Order matters here. The completion flag is stored and the launcher started before
        // onboarding screens close. setupCompleted is set before clearLastActivity and finish, so
        // onPause cannot write the removed lastActivity key back.
        nextbtn.setOnClickListener {
            preferencesService.setCaloriesSetupCompleted(true)

            val intent = Intent(this@CompletionSetup, LaunchHelper.getLauncherClass())
            startActivity(intent)
            closeAllOnboardingScreens()

            setupCompleted = true
            clearLastActivity()
            finish()
        }
    }

    override fun getNextButton(): View {
        return nextbtn
    }

    private fun clearLastActivity() {
        getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE)
                .edit()
                .remove("lastActivity")
                .apply()
    }

    /**
     * Builds "caption description": the caption is light blue with normal weight, and the
     * description gets a leading space, the calorie colour and bold, both at the calorie text
     * size. For caption "Goal" and description "5th May" the spans cover 0–4 and 4–12.
     */
    private fun setText(textView: TextView, caption: String, description: String) {

        val stringBuilder = SpannableStringBuilder()
        var start = stringBuilder.length
        stringBuilder.append(caption)
        stringBuilder.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.light_blue_calorie_color)),
            start,
            start + caption.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        stringBuilder.setSpan(
            TextAppearanceSpan(
                null,
                Typeface.NORMAL,
                (resources.getDimensionPixelSize(R.dimen.calorie_text_size)),
                null,
                null
            ),
            start,
            start + caption.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val desShort = " $description"
        start = stringBuilder.length
        stringBuilder.append(desShort)
        stringBuilder.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.calorie_color)),
            start,
            start + desShort.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        stringBuilder.setSpan(
            TextAppearanceSpan(
                null,
                Typeface.BOLD,
                (resources.getDimensionPixelSize(R.dimen.calorie_text_size)),
                null,
                null
            ),
            start,
            start + desShort.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        textView.text = stringBuilder
    }

    private fun initBackArrow() {
        val toolbarBackArrow =
            findViewById<CenteredCustomFontView>(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow)
        toolbarBackArrow.text = MaterialDesignIconMap.getInstance().get("arrow_left")

        toolbarBackArrow.setOnClickListener { finish() }
    }

    /**
     * Applies the fade transition on every exit path: back arrow, back press and next button.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
    }

    override fun onPause() {
        super.onPause()
        // Once setup is done, the lastActivity marker must stay removed.
        if (setupCompleted) return
        val prefs = sharedPreferences
        val editor = prefs.edit()
        editor.putString("lastActivity", this.javaClass.name)
        // commit writes synchronously, so the marker is stored before onPause returns.
        editor.commit()
    }

    /**
     * Skips the default back handling and leaves through the overridden finish.
     */
    override fun onBackPressed() {
        finish()
    }


    private fun calculateDailyCalorie(userProfile: UserProfile) {


        var caloriesIntake = CaloriesManager.getBudgetCalorie(userProfile)
        // A zero budget is replaced by 2000 and saved back for this profile, so later reads get
        // the default.
        if (caloriesIntake == 0) {
            caloriesIntake = 2000
            CaloriesManager.setBudgetCalorie(caloriesIntake, userProfile)
        }

        lblCalorieDescription.text = String.format(
                getString(R.string.daily_goal), nf.format(caloriesIntake.toLong())
        )
        // The large label shows the plain integer, while the description uses nf's formatting.
        lblCalories.text = String.format("%d", caloriesIntake)

    }

    override fun onRetrieved(userProfile: UserProfile) {
        // Stored first because getDateValue and setupGoal read it.
        this.userProfile = userProfile
        calculateDailyCalorie(userProfile)
        dialogUtils.clearDialog()
        dateValue = getDateValue()
        // Allows up to one decimal with no trailing zeros, e.g. 72.0 formats as "72".
        nf.maximumFractionDigits = 1
        nf.minimumFractionDigits = 0
        val caloriesWeight = getLocalSavedGainLoseWeight(nf)

        if(userProfile.weight != null){
            // When the saved goal equals the current weight there is no change to predict, so a
            // plain caption replaces the dated one. A missing profile weight always gets the dated
            // text.
            if (caloriesWeight.compareTo(NumberFormatUtils.safeParse(userProfile.weight)) == 0) {
                customCalorieText.text = resources.getString(R.string.custom_calories_plans)
            } else {
                val caption = resources.getString(R.string.get_started_custom_plan)
                setText(customCalorieText, caption, dateValue)
            }
        }else{
            val caption = resources.getString(R.string.get_started_custom_plan)
            setText(customCalorieText, caption, dateValue)
        }
    }

    /**
     * Calculates predicted date
     *
     * @return goal period string
     */
    private fun getDateValue(): String {
        nf.maximumFractionDigits = 1
        val goalWeight = sharedPreferences.getFloat("calorie_gain_lose_weight", 0.0f)
        // Defaults to 0.5 per week when unset; for imperial profiles the rate is converted from
        // pounds to kilograms.
        var calorieRate = getLocalSavedCaloriesPerWeek().toDouble()
        if (userProfile.units == UnitsType.IMPERIAL) {
            calorieRate = UnitsConversionUtils.poundsToKilograms(calorieRate)
        }

        val goal = setupGoal(nf, goalWeight)
        // Days = |goal − current weight| ÷ weekly rate × 7, rounded. For example, goal 70, weight
        // 75 and rate 0.5 give 5 ÷ 0.5 × 7 = 70 days.
        val totalDays =
            abs(Math.round(abs(goal - userProfile.weightOrDefault) / calorieRate * 7))
        val millisecondsToDays: Long = 60 * 60 * 24 * 1000
        // Adds the days in milliseconds to now; the result is formatted as the day number, its
        // ordinal suffix and the full month name.
        val days = Date(Date().time + totalDays * millisecondsToDays)
        val day = DateUtils.getFormatedDateString(days, "d")
        val month = DateUtils.getFormatedDateString(days, "MMMM")
        return String.format(getString(R.string.goal_body_detail_date_format), day, suffixForDayInDate(days), month)
    }

    /**
     * Gets the currently saved [desired] weight
     *
     * @return - kg or lbs value
     */
    private fun getLocalSavedGainLoseWeight(nf: NumberFormat): Float {
        val defaultWeight = 0.0f
        val weightValue = sharedPreferences.getFloat("calorie_gain_lose_weight", defaultWeight)
        // An unset or zero goal is returned as 0; any other value is rounded through nf, e.g.
        // 72.46 becomes 72.5.
        return if (defaultWeight != weightValue) {
            nf.format(weightValue.toDouble()).toFloat()
        } else {
            defaultWeight
        }

    }

    /**
     * Gets the currently saved [weight change per week]
     *
     * @return - kg or lbs value
     */
    private fun getLocalSavedCaloriesPerWeek(): Float {
        return sharedPreferences.getFloat("calories_per_week", 0.5f)
    }


    /**
     * Chooses on the value for the suffix of the day number in date
     *
     * @return suffix
     */
    private fun suffixForDayInDate(d: Date): String {
        var suffix = "th"
        val calendar = GregorianCalendar()
        calendar.time = d
        val dayNumber = calendar.get(Calendar.DAY_OF_MONTH)
        // 11, 12 and 13 keep "th"; otherwise the last digit picks st, nd or rd, e.g. 22 → "nd", 31
        // → "st", 12 → "th".
        if (dayNumber !in 11..13) {
            when (dayNumber % 10) {
                1 -> suffix = "st"
                2 -> suffix = "nd"
                3 -> suffix = "rd"
            }
        }
        return suffix
    }

    /**
     * Rounds the goal weight with the given format, falling back to the
     * profile weight when the formatted value can't be parsed.
     */
    private fun setupGoal(nf: NumberFormat, goalWeightKG: Float): Float {
        return try {
            nf.format(goalWeightKG.toDouble()).toFloat()
        } catch (e: NumberFormatException) {
            userProfile.weightOrDefault.toFloat()
        }

    }
}
