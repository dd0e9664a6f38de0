/*
 * Collects the user's expected weight during onboarding, with a kg or lbs choice, and leaves the
 * decisions to an ExpectedWeightContract presenter. onCreate reads the unit from the launching
 * intent and restores a stored weight from the "Calories_Weight" preferences. It then builds the
 * presenter with that same preferences object, a one-decimal number format and the unit, and calls
 * the presenter's onCreate. The presenter updates the screen through the View methods (text, radio
 * state and colours, alerts, navigation), and taps on the bottom layout and unit changes are
 * forwarded to it. Each pause records this class as the last activity in the same preferences.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.NumberFormatUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView

import kotlinx.android.synthetic.main.activity_expected_weight_setup.*

import java.text.DecimalFormat
import java.text.NumberFormat

class ExpectedWeightSetupActivity : BaseOnboardingActivity(), ExpectedWeightContract.View {
    private var presenter: ExpectedWeightContract.Presenter? = null
    private var weightValueData: Float? = null
    private var dialogUtils: DialogUtils? = null
    /**
     * Configured in onCreate so that whole numbers have no trailing separator, e.g. 70 formats as
     * "70" rather than "70.".
     */
    var format: DecimalFormat? = null
    private var unitsType: UnitsType? = null
    private var mSharedPreferences: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!"GB".equals("CM", ignoreCase = true)) {
            UiUtils.setupFullscreen(this)
        }

        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        setContentView(R.layout.activity_expected_weight_setup)
        dialogUtils = DialogUtils(this)
        val extras = intent.extras
        if (extras != null) {
            if (extras.containsKey(UNIT_TYPE)) {
                extras.getString(UNIT_TYPE)?.let {
                    // The match on "kg" ignores case, so "KG" selects METRIC, and any other
                    // string, such as "lbs", falls through to IMPERIAL.
                    unitsType = if (it.equals(KG_UNIT, ignoreCase = true)) UnitsType.METRIC else UnitsType.IMPERIAL
                }
            }
        }
        // Without a UnitType extra in the launching intent unitsType is still null here and no
        // radio button is preselected.
        updateRadioButtons(unitsType)
        UiUtils.changeDrawableBackground(bottomlayout, this, R.color.white)
        weightvalue.isFocusable = true
        weightvalue.isSelected = true

        setFont()
        format = DecimalFormat()
        format!!.isDecimalSeparatorAlwaysShown = false
        mSharedPreferences = this.getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE)
        // getFloat returns 0f when the key is absent, and setWeight treats 0 as no stored weight.
        weightValueData = mSharedPreferences!!.getFloat("calorie_gain_lose_weight", 0f)
        setWeight()
        val numberFormat = getNumberFormat()

        if ("GB".equals("CM", ignoreCase = true)) {
            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_color), ContextCompat.getColor(this, R.color.calories_color))
        }

        // Built only after unitsType and the preferences are set, because their current values are
        // passed at construction; reassigning either field later does not reach the presenter.
        presenter = ExpectedWeightPresenter(
            this,
            this,
            mSharedPreferences,
            UserProfileRetriever(),
            numberFormat,
            unitsType
        )
        presenter!!.onCreate()

        // Sends the field's unparsed text and whether kg is checked, leaving any parsing to the
        // presenter.
        bottomlayout.setOnClickListener { presenter!!.onNextClick(
            weightvalue.text.toString(),
            radioKG.isChecked
        ) }
    }

    private fun setFont() {
        val font = Typeface.createFromAsset(assets, "fonts/roboto_medium.ttf")
        weightvalue.setTypeface(font)
    }


    /**
     * Allows zero to one fraction digit, so 70.0 renders as "70" and 72.5 as "72.5" wherever the
     * presenter formats with it.
     */
    private fun getNumberFormat(): NumberFormat {
        val numberFormat = NumberFormatUtils.newInstance()
        numberFormat.maximumFractionDigits = 1
        numberFormat.minimumFractionDigits = 0
        return numberFormat
    }

    /**
     * Only clears the field when the stored weight is 0; a nonzero stored value leaves the text as
     * the layout supplied it.
     */
    private fun setWeight() {
        if (weightValueData == 0f) {
            weightvalue.setText("")
        }
        setCursorPosition()
    }

    override fun onResume() {
        super.onResume()
        presenter!!.onResume()
    }

    override fun getNextButton(): View {
        return next
    }

    override fun showAlertDialog(message: String) {
        dialogUtils!!.showAlertDialog(message, this)
    }

    override fun callNextIntent(value: Int) {
        // Hides the soft keyboard first so it does not stay open over the next screen, then maps
        // the presenter's CLASS_* code to the activity to start.
        KeyboardUtils.hideSoftKeyboard(weightvalue)
        var className: Class<*>? = null
        try {
            if (value == ExpectedWeightPresenter.CLASS_DETAILED_SETUP) {
                className = Class.forName(DetailedSetupActivity::class.java.name)
            } else if (value == ExpectedWeightPresenter.CLASS_LOSEGAIN_SETUP) {
                className = Class.forName(WeightLoseGainSetupActivity::class.java.name)
            }
        } catch (e: ClassNotFoundException) {
            Log.e("TAG", "Exception " + e.message)
        }

        startActivity(Intent(this, className))
    }


    override fun initBackArrow() {
        val backArrow = findViewById<View>(R.id.toolbar_back_arrow) as CenteredCustomFontView
        backArrow.text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        backArrow.setOnClickListener { finish() }
    }

    /**
     * A stored 0 shows an empty field, while other values use Float's own string form, so 70f
     * appears as "70.0" and not through the one-decimal number format.
     */
    override fun setWeightValue(weightValueData: Float?) {
        if (weightValueData == 0f) {
            weightvalue.setText("")
        } else {
            weightvalue.setText("" + weightValueData)
        }
        setCursorPosition()
    }

    /**
     * Shows the text exactly as the presenter supplies it, then moves the cursor to its end.
     */
    override fun updateWeightValue(mCurrentValue: String?, unitsType: UnitsType?) {
        weightvalue.setText(mCurrentValue)
        setCursorPosition()
    }

    /**
     * Places the cursor after the last character so that typing appends; empty text is skipped.
     */
    private fun setCursorPosition() {
        val s = weightvalue.text
        if (s.isNotEmpty()) weightvalue.setSelection(weightvalue.text.length)
    }

    override fun setRadioButtonColor(radioKGColor: Int, radioLBSColor: Int) {
        radioKG.setTextColor(ContextCompat.getColor(this, radioKGColor))
        radioLBS.setTextColor(ContextCompat.getColor(this, radioLBSColor))
    }

    /**
     * Checks the requested button only if it is not already checked, colouring its label with
     * label_color and the other with light_grey_color; null changes nothing. onCreate calls this
     * before any presenter exists, so the checked-change listener, which dereferences presenter,
     * must not be registered before that call.
     */
    override fun updateRadioButtons(unitsType: UnitsType?) {
        if (unitsType != null) {
            if (unitsType === UnitsType.METRIC) {
                if (!radioKG.isChecked) {
                    radioKG!!.isChecked = true
                    radioKG.setTextColor(ContextCompat.getColor(this, R.color.label_color))
                    radioLBS.setTextColor(ContextCompat.getColor(this, R.color.light_grey_color))
                }
            } else if (unitsType === UnitsType.IMPERIAL) {
                if (!radioLBS.isChecked) {
                    radioLBS!!.isChecked = true
                    radioLBS.setTextColor(ContextCompat.getColor(this, R.color.label_color))
                    radioKG.setTextColor(ContextCompat.getColor(this, R.color.light_grey_color))
                }
            }
        }
    }

    override fun setupRadioCheckedListener() {
        // Each change of the checked button reports the new unit together with the text currently
        // in the field.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radioKG -> presenter!!.onUnitChanged(UnitsType.METRIC, weightvalue.text.toString())
                R.id.radioLBS -> presenter!!.onUnitChanged(UnitsType.IMPERIAL, weightvalue.text.toString())
            }
        }
    }

    /**
     * Every exit, including the back press and the toolbar arrow, goes through here and uses the
     * fade transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onPause() {
        super.onPause()
        val spe = mSharedPreferences!!.edit()
        spe.putString("lastActivity", this.javaClass.name)
        // commit writes synchronously, so the last-activity name is stored before onPause returns.
        spe.commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter!!.onDestroy()
    }

    companion object {
        private const val UNIT_TYPE = "UnitType"
        private const val KG_UNIT = "kg"

        /**
         * Adds no UnitType extra, so the screen opens with no unit preselected.
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ExpectedWeightSetupActivity::class.java))
        }
    }
}
