/*
 * Activity where the user picks an activity level during onboarding. onCreate applies the theme
 * and builds custom radio buttons with a tinted right-hand circle and a two-line label. It then
 * creates the presenter over the "Calories_Weight" preferences, restores the saved level into the
 * radio group, and routes taps on the next layout to the presenter. The presenter saves each radio
 * change. This activity keeps a display label for the analytics event logged when moving on, and
 * records its class name in onPause.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.facebook.appevents.AppEventsLogger
import java.util.Locale

class LevelsSetup : BaseOnboardingActivity(), LevelSetUpContract.View {
    /**
     * Assigned only in updateRadioLevel, which runs once from onCreate. The radio listener goes to
     * the presenter and does not touch this field, so it holds the level restored at creation.
     */
    private var selectedLevel = "Sedentary"
    private var mEventsLogger: AppEventsLogger? = null
    private var mSharedPreferences: SharedPreferences? = null
    private var presenter: LevelSetUpContract.Presenter? = null
    /**
     * Supplies the base activity with the next button view.
     */
    override fun getNextButton(): View =
        findViewById<XMLTypefaceTextView>(R.id.next)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The comparison is between two fixed strings that differ, so it is always false. Only the
        // Argus theme with fullscreen setup runs.
        if ("GB".equals("CM", ignoreCase = true)) {
            // The theme is set before setContentView so the inflated views pick up its attributes.
            setTheme(R.style.Calories)
        } else {
            setTheme(R.style.Argus)
            UiUtils.setupFullscreen(this)
        }
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        setContentView(R.layout.activity_level_setup)
        mEventsLogger = AppEventsLogger.newLogger(this)
        // The same always-false comparison applies here, so the next button's layout always gets a
        // white background.
        if ("GB".equals("CM", ignoreCase = true)) {
            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_color), ContextCompat.getColor(this, R.color.calories_color))
        } else {
            val nextBtnLayout = findViewById<LinearLayout>(R.id.nextbtnLayout)
            UiUtils.changeDrawableBackground(nextBtnLayout, this, R.color.white)
        }
        // Drawables and labels are applied before the saved level is restored. The checked button
        // is then drawn with its final look.
        setRadioButtonDrawables(TintDrawableHelper(this))
        setRadioButtonText()
        // The same file is handed to the presenter, read just below, and written in onPause.
        mSharedPreferences = getSharedPreferences("Calories_Weight", MODE_PRIVATE)
        presenter = LevelSetUpPresenter(this, this, mSharedPreferences!!, UserProfileRetriever())
        // If the profile stream emits synchronously, the radio listener already exists when
        // updateRadioLevel checks a button. The presenter then rewrites the same stored value.
        presenter!!.onCreate()
        // With nothing saved, the default is NormalLevel.SEDENTARY's text, so the first visit
        // shows Sedentary checked.
        updateRadioLevel(mSharedPreferences!!.getString("calorie_goal_active", NormalLevel.SEDENTARY.toString()))
        val linearLayout = findViewById<LinearLayout>(R.id.nextbtnLayout)
        // Taps go through the layout around the next text.
        linearLayout.setOnClickListener { v: View? -> presenter!!.onNextClick() }
    }

    private fun updateRadioLevel(level: String?) {
        // level!! throws if the stored value is null. valueOf throws IllegalArgumentException when
        // the uppercased text matches no constant; "VERY ACTIVE" with a space, for example, would
        // not match VERY_ACTIVE.
        when (NormalLevel.valueOf(level!!.uppercase(Locale.getDefault()))) {
            NormalLevel.EXTREME -> {
                (findViewById<View>(R.id.radio_button_extreme) as RadioButton).isChecked = true
                // These labels are what callNextIntent sends as the "activitylevel" event
                // parameter.
                selectedLevel = "Extreme"
            }
            NormalLevel.ACTIVE -> {
                (findViewById<View>(R.id.radio_button_active) as RadioButton).isChecked = true
                selectedLevel = "Active"
            }
            NormalLevel.LIGHTLY_ACTIVE -> {
                (findViewById<View>(R.id.radio_button_lightly_active) as RadioButton).isChecked = true
                selectedLevel = "Lightly Active"
            }
            NormalLevel.SEDENTARY -> {
                (findViewById<View>(R.id.radio_button_sedentary) as RadioButton).isChecked = true
                selectedLevel = "Sedentary"
            }
            NormalLevel.VERY_ACTIVE -> {
                (findViewById<View>(R.id.radio_button_very_active) as RadioButton).isChecked = true
                selectedLevel = "Very Active"
            }
            else -> (findViewById<View>(R.id.radio_button_sedentary) as RadioButton).isChecked = true
        }
    }

    /**
     * Removes each RadioButton's standard button image and places a tinted radio drawable on the
     * right as a compound drawable. The button then still reflects its checked state but shows it
     * after the text.
     */
    private fun setRadioButtonDrawables(helper: TintDrawableHelper) {
        // One drawable is built per button. A Drawable instance carries its own bounds and state,
        // so a single instance cannot serve five views with different checked states.
        val sedentaryDrawable = helper.getControlDrawable(null, null, null,
                R.drawable.abc_btn_radio_material)
        val lightlyActiveDrawable = helper.getControlDrawable(null, null, null,
                R.drawable.abc_btn_radio_material)
        val moderateDrawable = helper.getControlDrawable(null, null, null,
                R.drawable.abc_btn_radio_material)
        val veryActiveDrawable = helper.getControlDrawable(null, null, null,
                R.drawable.abc_btn_radio_material)
        val superActiveDrawable = helper.getControlDrawable(null, null, null,
                R.drawable.abc_btn_radio_material)
        (findViewById<View>(R.id.radio_button_sedentary) as RadioButton).buttonDrawable = null
        (findViewById<View>(R.id.radio_button_lightly_active) as RadioButton).buttonDrawable = null
        (findViewById<View>(R.id.radio_button_active) as RadioButton).buttonDrawable = null
        (findViewById<View>(R.id.radio_button_very_active) as RadioButton).buttonDrawable = null
        (findViewById<View>(R.id.radio_button_extreme) as RadioButton).buttonDrawable = null
        (findViewById<View>(R.id.radio_button_sedentary) as RadioButton).setCompoundDrawablesWithIntrinsicBounds(null, null,
                sedentaryDrawable, null)
        (findViewById<View>(R.id.radio_button_lightly_active) as RadioButton).setCompoundDrawablesWithIntrinsicBounds(null, null,
                lightlyActiveDrawable, null)
        (findViewById<View>(R.id.radio_button_active) as RadioButton).setCompoundDrawablesWithIntrinsicBounds(null, null,
                moderateDrawable, null)
        (findViewById<View>(R.id.radio_button_very_active) as RadioButton).setCompoundDrawablesWithIntrinsicBounds(null, null,
                veryActiveDrawable, null)
        (findViewById<View>(R.id.radio_button_extreme) as RadioButton).setCompoundDrawablesWithIntrinsicBounds(null, null,
                superActiveDrawable, null)
    }

    /**
     * Gives each of the five buttons a caption string and a description string, styled by
     * setRadioButton.
     */
    private fun setRadioButtonText() {
        val radioButtonSedentary = findViewById<RadioButton>(R.id.radio_button_sedentary)
        val sedentaryText = getString(R.string.sedentary)
        val sedentaryDescription = getString(R.string.sedentary_activity)
        setRadioButton(radioButtonSedentary, sedentaryText, sedentaryDescription)
        val radioButtonLightlyActive = findViewById<RadioButton>(R.id.radio_button_lightly_active)
        val lightlyActiveText = getString(R.string.lightly_active)
        val lightlyActiveDescription = getString(R.string.lightly_active_activity)
        setRadioButton(radioButtonLightlyActive, lightlyActiveText, lightlyActiveDescription)
        val radioButtonActive = findViewById<RadioButton>(R.id.radio_button_active)
        val activeText = getString(R.string.active)
        val activeDescription = getString(R.string.active_activity)
        setRadioButton(radioButtonActive, activeText, activeDescription)
        val radioButtonVeryActive = findViewById<RadioButton>(R.id.radio_button_very_active)
        val veryActiveText = getString(R.string.very_active)
        val veryActiveDescription = getString(R.string.very_active_activity)
        setRadioButton(radioButtonVeryActive, veryActiveText, veryActiveDescription)
        val radioButtonExtreme = findViewById<RadioButton>(R.id.radio_button_extreme)
        val extremeText = getString(R.string.extreme)
        val extremeDescription = getString(R.string.extreme_activity)
        setRadioButton(radioButtonExtreme, extremeText, extremeDescription)
    }

    /**
     * userProfile is not read here. Because the constant comparison is false, the else branch logs
     * the chosen label and opens DetailedSetupActivity, leaving this activity on the back stack.
     */
    override fun callNextIntent(userProfile: UserProfile?) {
        if ("GB".equals("CM", ignoreCase = true)) {
            StepsGoalActivity.start(this, "steps", null)
        } else {
            val bundle = Bundle()
            bundle.putString("activitylevel", selectedLevel)
            mEventsLogger!!.logEvent("AA_onboarding_activitylevel", bundle)
            startActivity(Intent(this@LevelsSetup, DetailedSetupActivity::class.java))
        }
    }

    override fun initBackArrow() {
        // The toolbar id comes from a different R class than the rest of the layout ids in this
        // file.
        val backArrow = findViewById<View>(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow) as CenteredCustomFontView
        // The arrow is drawn as an icon-font glyph taken from the map, not as an image.
        backArrow.text = MaterialDesignIconMap.instance["arrow_left"].toString()
        // Goes through the overridden finish, so the fade transition applies.
        backArrow.setOnClickListener { v: View? -> finish() }
    }

    override fun radioCheckedListener() {
        val radioGroup = findViewById<RadioGroup>(R.id.radio_group_normal_level)
        // Forwards every checked-id change to the presenter, which persists it.
        radioGroup.setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int -> presenter!!.onRadioButtonCheckChange(checkedId) }
    }

    /**
     * The fade is set after super.finish so it applies to the exit. Every exit path here goes
     * through this method: back arrow, back press and any other finish call.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
    }

    /**
     * Routing back through finish keeps the same fade as the toolbar arrow.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Builds a two-part label in one SpannableStringBuilder. The caption gets the calorie colour
     * and one text size; the description goes on a new line in grey with a second size. With
     * caption "Active", for example, the first spans cover 0 to 6 and the description spans start
     * at 6 with its newline. EXCLUSIVE_EXCLUSIVE keeps the spans from growing over text appended
     * later.
     */
    private fun setRadioButton(radioButton: RadioButton?, caption: String, description: String) {
        var captionDesc: String
        var descriptionDesc: String
        var startIndex: Int
        var endIndex: Int
        var builder = SpannableStringBuilder()
        captionDesc = caption
        startIndex = builder.length
        builder.append(captionDesc)
        endIndex = builder.length
        builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.calorie_color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // TextAppearanceSpan arguments are family, style, size in pixels, text colour and link
        // colour. The nulls leave colour to the ForegroundColorSpan and the family unchanged.
        builder.setSpan(TextAppearanceSpan(null, 0, resources.getDimensionPixelSize(R.dimen.calories_goal_setup_span_dimen), null, null), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The leading newline places the description on the line below the caption.
        descriptionDesc = "\n" + "$description ".trimIndent()
        startIndex = builder.length
        builder.append(descriptionDesc)
        endIndex = builder.length
        builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.grey_colortxt)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(TextAppearanceSpan(null, 0, resources.getDimensionPixelSize(R.dimen.calories_goal_setup_span1_dimen), null, null), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Throws if the id passed by setRadioButtonText is not in the layout.
        radioButton!!.text = builder
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, LevelsSetup::class.java))
        }
    }

    /**
     * Writes this activity's class name under "lastActivity" in "Calories_Weight". commit writes
     * synchronously before onPause returns, unlike the apply calls used by the presenter.
     */
    override fun onPause() {
        super.onPause()
        val editor = mSharedPreferences!!.edit()
        editor.putString("lastActivity", this.javaClass.name)
        editor.commit()
    }
}
