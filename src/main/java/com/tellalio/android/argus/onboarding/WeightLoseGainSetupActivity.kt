/*
 * Runs the onboarding step where the user picks one of four weekly rates for reaching a target
 * weight, and hands each choice to a WeightLoseGainContract presenter. onCreate builds the
 * presenter around the "Calories_Weight" preferences file and calls its onCreate. The presenter
 * then calls back into this view to fill the radio labels (setKGRadioButtonValues or
 * setLBSRadioButtonValues), to register the change listener and to move on via callNextIntent.
 * That preferences file is shared: callNextIntent reads the stored target weight from it and
 * onPause writes the last shown activity into it.
 */
package com.tellalio.android.argus.onboarding

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.facebook.appevents.AppEventsLogger

/**
 * An Activity to setup the weight lose/gain goal process
 */
class WeightLoseGainSetupActivity : BaseOnboardingActivity(), WeightLoseGainContract.View {
    /**
     * Created in onCreate and read with !! everywhere, so no callback that uses it may run before
     * onCreate.
     */
    private var presenter: WeightLoseGainContract.Presenter? = null
    private var mSharedPreferences: SharedPreferences? = null
    private var mEventsLogger: AppEventsLogger? = null
    /**
     * Label of the currently checked option; it is sent as the "Speed" value of the analytics
     * event in callNextIntent.
     */
    private var radioText: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if ("GB".equals("CM", ignoreCase = true)) {
            setTheme(R.style.Calories)
        } else {
            setTheme(R.style.Argus)
            UiUtils.setupFullscreen(this)
        }
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        setContentView(R.layout.activity_lose_gain_weight_setup)
        mEventsLogger = AppEventsLogger.newLogger(this)
        if ("GB".equals("CM", ignoreCase = true)) {
            ColorUtils.setStatusBarColor(
                this,
                ContextCompat.getColor(this, R.color.system_bar_color),
                ContextCompat.getColor(this, R.color.system_bar_color)
            )
        } else {
            val nextbtnLayout = findViewById<LinearLayout>(R.id.nextbtnLayout)
            UiUtils.changeDrawableBackground(nextbtnLayout, this, R.color.white)
        }
        val mTintDrawableHelper = TintDrawableHelper(this)
        setRadioButtonDrawables(mTintDrawableHelper)
        // The same preferences file is given to the presenter, read in callNextIntent and written
        // in onPause.
        mSharedPreferences = getSharedPreferences("Calories_Weight", MODE_PRIVATE)
        presenter = WeightLoseGainPresenter(
            this,
            this,
            mSharedPreferences!!,
            UserProfileRetriever()
        )
        // Runs before the checked button is read below, so a selection the presenter makes through
        // the View callbacks is the one captured in radioText.
        presenter!!.onCreate()
        // Expects some button in the group to be checked by now; its id is resolved back to the
        // RadioButton to read its label.
        val selectedId = findViewById<RadioGroup>(R.id.radio_group_normal_level).checkedRadioButtonId
        val selectedRadioButton = findViewById<View>(selectedId) as RadioButton
        radioText = selectedRadioButton.text.toString()

        // The click only goes to the presenter, which decides when to call callNextIntent.
        findViewById<View>(R.id.nextbtnLayout).setOnClickListener {
            presenter!!.onNextClick()
        }
    }

    /**
     * Supplies the base onboarding class with the view that acts as this screen's next button.
     */
    override fun getNextButton(): View =
        findViewById<XMLTypefaceTextView>(R.id.next)

    /**
     * Builds a separate tinted radio drawable for each of the four options, because a Drawable
     * instance tracks the state of one view and cannot be shared among buttons.
     */
    private fun setRadioButtonDrawables(mTintDrawableHelper: TintDrawableHelper) {
        val lose_weight = mTintDrawableHelper.getControlDrawable(
            null, null, null,
            R.drawable.abc_btn_radio_material
        )
        val lose_quarter_pound = mTintDrawableHelper.getControlDrawable(
            null, null, null,
            R.drawable.abc_btn_radio_material
        )
        val lose_half_pound = mTintDrawableHelper.getControlDrawable(
            null, null, null,
            R.drawable.abc_btn_radio_material
        )
        val lose_three_quarters_pound = mTintDrawableHelper.getControlDrawable(
            null, null, null,
            R.drawable.abc_btn_radio_material
        )
        // Clearing the default button drawable and then setting the right-hand compound drawable
        // moves each radio indicator to the end of its row.
        findViewById<RadioButton>(R.id.radio_button_lose_weight1)
            .setButtonDrawable(null)
        findViewById<RadioButton>(R.id.radio_button_lose_weight2)
            .setButtonDrawable(null)
        findViewById<RadioButton>(R.id.radio_button_lose_weight3)
            .setButtonDrawable(null)
        findViewById<RadioButton>(R.id.radio_button_lose_weight4)
            .setButtonDrawable(null)
        findViewById<RadioButton>(R.id.radio_button_lose_weight1)
            .setCompoundDrawablesWithIntrinsicBounds(null, null, lose_weight, null)
        findViewById<RadioButton>(R.id.radio_button_lose_weight2)
            .setCompoundDrawablesWithIntrinsicBounds(null, null, lose_quarter_pound, null)
        findViewById<RadioButton>(R.id.radio_button_lose_weight3)
            .setCompoundDrawablesWithIntrinsicBounds(null, null, lose_half_pound, null)
        findViewById<RadioButton>(R.id.radio_button_lose_weight4)
            .setCompoundDrawablesWithIntrinsicBounds(
                null, null, lose_three_quarters_pound,
                null
            )
    }

    override fun callNextIntent(userProfile: UserProfile?) {
        if ("GB".equals("CM", ignoreCase = true)) {
            val intent = Intent(this, DetailedSetupActivity::class.java)
            startActivity(intent)
        } else {
            val bundle = Bundle()
            // userProfile must be non-null here; string concatenation turns the weight into its
            // text form.
            bundle.putString("WeightStart", "" + userProfile!!.weight)
            // A missing "calorie_gain_lose_weight" key yields the default 0f, which is logged as
            // "0.0".
            bundle.putString(
                "WeightEnd",
                "" + mSharedPreferences!!.getFloat(
                    "calorie_gain_lose_weight",
                    0f
                )
            )
            // Holds the label captured in onCreate or the latest one from updateRadioText.
            bundle.putString("Speed", radioText)
            mEventsLogger!!.logEvent("AA_onboarding_weightgoal_complete", bundle)
            val intent = Intent(this, LevelsSetup::class.java)
            startActivity(intent)
        }
    }

    override fun initBackArrow() {
        val backArrow =
            findViewById<View>(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow) as CenteredCustomFontView
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString())
        // Goes through the overridden finish, so leaving this way also plays the fade animation.
        backArrow.setOnClickListener { finish() }
    }

    /**
     * Radio buttons on check listener to get the values of the check buttons
     */
    override fun radioCheckedListener() {
        // The group argument is unused; only the checked id is forwarded to the presenter.
        findViewById<RadioGroup>(R.id.radio_group_normal_level)
            .setOnCheckedChangeListener { group, checkedId ->
                presenter!!.onRadioButtonCheckChange(
                    checkedId
                )
            }
    }

    /**
     * Resolves the checked id back to its button so radioText follows the label the user sees.
     */
    override fun updateRadioText(checkedId: Int) {
        val radioButton = findViewById<View>(checkedId) as RadioButton
        radioText = radioButton.text.toString()
    }

    override fun setKGRadioButtonValues(
        caloriesPerWeek: Float?,
        gainLoseWeight: Float?,
        userWeight: Float?,
        unitsType: UnitsType?
    ) {
        // Float to Double keeps 0.25, 0.5, 0.75 and 1.0 exact, so equality works; for example
        // 0.75f checks the third option, and a value outside the four leaves the check state
        // unchanged.
        if (caloriesPerWeek!!.toDouble() == 0.25) {
            findViewById<RadioButton>(R.id.radio_button_lose_weight1)
                .isChecked = true
        } else if (caloriesPerWeek.toDouble() == 0.5) {
            findViewById<RadioButton>(R.id.radio_button_lose_weight2)
                .isChecked = true
        } else if (caloriesPerWeek.toDouble() == 0.75) {
            findViewById<RadioButton>(R.id.radio_button_lose_weight3)
                .isChecked = true
        } else if (caloriesPerWeek.toDouble() == 1.0) {
            findViewById<RadioButton>(R.id.radio_button_lose_weight4)
                .isChecked = true
        }
        // A null target leaves the labels as they are; a target equal to the current weight falls
        // to "Lose", e.g. 80 over 75 gives "Gain" labels.
        if (gainLoseWeight != null) {
            if (gainLoseWeight > userWeight!!) {
                setRadioValues(
                    0.25, 0.5, 0.75, 1.0, KG_UNIT,
                    GAIN_WEIGHT, unitsType!!
                )
            } else {
                setRadioValues(
                    0.25, 0.5, 0.75, 1.0, KG_UNIT,
                    LOSE_WEIGHT, unitsType!!
                )
            }
        }
    }

    override fun setLBSRadioButtonValues(
        caloriesPerWeek: Float?,
        gainLoseWeight: Float?,
        userWeight: Float?,
        unitsType: UnitsType?
    ) {
        // Pound rates are twice the kilogram ones: 0.5, 1.0, 1.5 and 2.0 check options one to
        // four.
        if (caloriesPerWeek!!.toDouble() == 0.5) {
            findViewById<RadioButton>(R.id.radio_button_lose_weight1)
                .isChecked = true
        } else if (caloriesPerWeek.toDouble() == 1.0) {
            findViewById<RadioButton>(R.id.radio_button_lose_weight2)
                .isChecked = true
        } else if (caloriesPerWeek.toDouble() == 1.5) {
            findViewById<RadioButton>(R.id.radio_button_lose_weight3)
                .isChecked = true
        } else if (caloriesPerWeek.toDouble() == 2.0) {
            findViewById<RadioButton>(R.id.radio_button_lose_weight4)
                .isChecked = true
        }
        if (gainLoseWeight != null) {
            if (gainLoseWeight > userWeight!!) {
                setRadioValues(
                    0.5, 1.0, 1.5, 2.0, LB_UNIT,
                    GAIN_WEIGHT, unitsType!!
                )
            } else {
                setRadioValues(
                    0.5, 1.0, 1.5, 2.0, LB_UNIT,
                    LOSE_WEIGHT, unitsType!!
                )
            }
        }
    }

    /**
     * Applies the fade transition after every finish, whether from the back arrow or the back key.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
    }

    /**
     * Routes the back key through finish so it gets the same fade transition.
     */
    override fun onBackPressed() {
        finish()
    }

    private fun setRadioButton(radioButton: RadioButton?, description: String) {
        // Builds a styled label where one color span and one text-size span cover the whole
        // description.
        val custom = SpannableStringBuilder()
        var segmentStart: Int
        // The builder is empty, so the spans run from 0 to description.length.
        segmentStart = custom.length
        custom.append(description)
        custom.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.calorie_color)),
            segmentStart,
            description.length + segmentStart,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        custom.setSpan(
            TextAppearanceSpan(
                null, Typeface.NORMAL, resources.getDimensionPixelSize(R.dimen.calories_goal_setup_span_dimen), null,
                null
            ),
            segmentStart,
            description.length + segmentStart,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Replaces the button text entirely, so the label read later by updateRadioText is this
        // formatted string.
        radioButton!!.text = custom
    }

    private fun setRadioValues(
        valuea: Double,
        valueb: Double,
        valuec: Double,
        valued: Double,
        unit: String,
        gainlose: String, unitsType: UnitsType
    ) {
        // The first and third options use the kilogram format string under METRIC and the general
        // format otherwise; e.g. METRIC with "Lose", 0.25 and "kg" fills weight_format with "Lose"
        // and the kilogram-formatted 0.25 kg.
        when (unitsType) {
            UnitsType.METRIC -> setRadioButton(
                findViewById(R.id.radio_button_lose_weight1),
                String.format(
                    getString(R.string.weight_format),
                    gainlose,
                    String.format(getString(R.string.goal_body_detail_kilogram_format), valuea, unit)
                )
            )
            else -> setRadioButton(
                findViewById(R.id.radio_button_lose_weight1),
                String.format(
                    getString(R.string.weight_format),
                    gainlose,
                    String.format(getString(R.string.goal_body_detail_format), valuea, unit)
                )
            )
        }
        // The second and fourth options always use the general format string, whatever the units
        // type.
        setRadioButton(
            findViewById(R.id.radio_button_lose_weight2),
            String.format(
                getString(R.string.weight_format),
                gainlose,
                String.format(getString(R.string.goal_body_detail_format), valueb, unit)
            )
        )
        when (unitsType) {
            UnitsType.METRIC -> setRadioButton(
                findViewById(R.id.radio_button_lose_weight3),
                String.format(
                    getString(R.string.weight_format),
                    gainlose,
                    String.format(getString(R.string.goal_body_detail_kilogram_format), valuec, unit)
                )
            )
            else -> setRadioButton(
                findViewById(R.id.radio_button_lose_weight3),
                String.format(
                    getString(R.string.weight_format),
                    gainlose,
                    String.format(getString(R.string.goal_body_detail_format), valuec, unit)
                )
            )
        }
        setRadioButton(
            findViewById(R.id.radio_button_lose_weight4),
            String.format(
                getString(R.string.weight_format),
                gainlose,
                String.format(getString(R.string.goal_body_detail_format), valued, unit)
            )
        )
    }

    /**
     * Overwrites "lastActivity" with this class name each time the screen leaves the foreground.
     */
    override fun onPause() { //Store this activity as the last one shown
        super.onPause()
        mSharedPreferences!!.edit()
            .putString("lastActivity", this.javaClass.name).apply()
    }

    /**
     * The gain/lose words and unit suffixes are inserted verbatim into the radio labels by
     * setRadioValues.
     */
    companion object {
        private const val LOSE_WEIGHT = "Lose"
        private const val GAIN_WEIGHT = "Gain"
        private const val KG_UNIT = "kg"
        private const val LB_UNIT = "lb"
    }
}
