/*
 * Collects the user's current body weight and unit during onboarding and hands the logic to an
 * ActualWeightPresenter built in onCreate. The presenter gets a NumberFormat with up to two
 * decimals and the "Calories_Weight" preferences. It drives the screen back through the contract
 * methods: it fills the field, switches radio buttons and colors, shows dialogs and opens the next
 * screen. Tapping the bottom layout sends the raw text and whether kg is checked to onNextClick.
 * Lifecycle callbacks forward to the presenter with !!, so they depend on onCreate having assigned
 * it first.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.NumberFormatUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView

import kotlinx.android.synthetic.main.activity_actual_weight_setup.*

import java.text.NumberFormat

class ActualWeightSetupActivity : BaseOnboardingActivity(), ActualWeightContract.View {

    private var dialogUtils: DialogUtils? = null
    /**
     * Null until onCreate; every later use dereferences it with !!, so nothing may reach it
     * earlier.
     */
    private var presenter: ActualWeightContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Build flavor check: the "CM" flavor keeps the system bars and uses its own colors
        if(!"GB".equals("CM", ignoreCase = true)) {
            UiUtils.setupFullscreen(this)
        }
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        setContentView(R.layout.activity_actual_weight_setup)

        this.dialogUtils = DialogUtils(this)
        setFont()
        setWeight()

        val numberFormat = getNumberFormat()
        val sharedPreferences = getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE)

        // Built after setContentView, so the synthetic view accessors the presenter's view calls
        // rely on are already inflated; the presenter's onCreate runs immediately afterwards.
        this.presenter = ActualWeightPresenter(this, this, numberFormat, sharedPreferences)
        presenter!!.onCreate()
        if("GB".equals("CM", ignoreCase = true)) {
            UiUtils.changeDrawableBackground(findViewById<LinearLayout>(R.id.bottomlayout), this, R.color.calories_color)
            ColorUtils.setStatusBarColor(this,ContextCompat.getColor(this, R.color.calories_color),ContextCompat.getColor(this, R.color.calories_color))
        }else{
            UiUtils.changeDrawableBackground(findViewById<LinearLayout>(R.id.bottomlayout), this, R.color.white)
            ColorUtils.setStatusBarColor(this,ContextCompat.getColor(this, R.color.calorie_color),ContextCompat.getColor(this, R.color.calorie_color))
        }
        findViewById<LinearLayout>(R.id.bottomlayout).setOnClickListener {
            // The text is passed exactly as typed, unparsed, together with the kg state rather
            // than a UnitsType.
            presenter!!.onNextClick(weightvalue.text.toString(), radioKG.isChecked)
        }
    }

    private fun setFont() {
        val typeFace = Typeface.createFromAsset(assets,
            getString(R.string.font_path_roboto_medium))
        weightvalue.typeface = typeFace
    }

    /**
     * Runs before the presenter exists, so it only places the cursor after whatever text the
     * layout already holds and marks the field focusable and selected.
     */
    private fun setWeight() {
        val length = weightvalue.text.length
        if (length > 0) {
            weightvalue.setSelection(weightvalue.text.length)
        }
        weightvalue.isFocusable = true
        weightvalue.isSelected = true
    }

    /**
     * At most two fraction digits and none required; in a locale with a dot separator 70.256
     * becomes "70.26" and 70.0 becomes "70".
     */
    private fun getNumberFormat(): NumberFormat {
        return NumberFormatUtils.newInstance().apply {
            maximumFractionDigits = 2
            minimumFractionDigits = 0
        }
    }

    override fun showAlertDialog(message: String) {
        this.dialogUtils!!.showAlertDialog(getString(R.string.confirm_body_weight),this)
    }

    override fun initBackArrow(){
        val toolbarBackArrow = findViewById<View>(R.id.toolbar_back_arrow) as CenteredCustomFontView
        toolbarBackArrow.text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        toolbarBackArrow.setOnClickListener { finish() }
    }

    override fun getNextButton(): View = next

    override fun setWeightValue(userProfile : UserProfile) {
        if (userProfile.weight != null) {
            // Uses toString rather than the presenter's NumberFormat, so the text is unformatted.
            weightvalue.setText(userProfile.weight.toString())
            weightvalue.setSelection(weightvalue.text.length)
        }
    }

    override fun updateWeightValue(weightValue: Double, unitsType: UnitsType) {
        // Double.toString keeps the fraction, so 70.0 is shown as "70.0", not "70".
        weightvalue.setText(weightValue.toString())

        val length = weightvalue.text.length
        if (length > 0) {
            weightvalue.setSelection(weightvalue.text.length)
        }

        // Any unit other than METRIC checks the lbs button.
        if (unitsType === UnitsType.METRIC) {
            radioKG.isChecked = true
        } else {
            radioLBS.isChecked = true
        }
    }

    override fun callNextIntent(unitsType: UnitsType) {
        val intent = Intent(this, ExpectedWeightSetupActivity::class.java)
        // The next screen receives the unit as the string "kg" or "lbs" under the "UnitType" key.
        intent.putExtra("UnitType", if (unitsType === UnitsType.METRIC) "kg" else "lbs")
        startActivity(intent)
    }

    override fun setRadioButtonColor(rbKGColor : Int, rbLBSColor : Int){
        radioKG.setTextColor(ContextCompat.getColor(this, rbKGColor))
        radioLBS.setTextColor(ContextCompat.getColor(this, rbLBSColor))
    }
    /**
     * Back presses also come here, so every exit plays the fade transition and hides the keyboard.
     */
    public override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        KeyboardUtils.hideSoftKeyboard(weightvalue)
    }
    override fun onBackPressed() {
        finish()
    }

    /**
     * Unlike updateWeightValue, this also recolors both labels, and it does nothing for a unit
     * that is neither METRIC nor IMPERIAL.
     */
    override fun updateRadioButtons(unitsType : UnitsType){
        if (unitsType === UnitsType.METRIC) {
            // Checking a button from code fires the RadioGroup listener, which calls
            // onUnitChanged, so the guard skips that callback when the button is already checked.
            if (!radioKG.isChecked) {
                radioKG.isChecked = true
                radioKG.setTextColor(ContextCompat.getColor(this@ActualWeightSetupActivity, R.color.label_color))
                radioLBS.setTextColor(ContextCompat.getColor(this@ActualWeightSetupActivity, R.color.light_grey_color))
            }
        } else {
            if (unitsType === UnitsType.IMPERIAL){
                if (!radioLBS.isChecked) {
                    radioLBS.isChecked = true
                    radioLBS.setTextColor(ContextCompat.getColor(this@ActualWeightSetupActivity, R.color.label_color))
                    radioKG.setTextColor(ContextCompat.getColor(this@ActualWeightSetupActivity, R.color.light_grey_color))
                }
            }
        }
    }

    override fun setupRadioCheckedListener(){
        // Each change reports the new unit with the current text, so the presenter can work from
        // the value shown under the old unit.
        radioGroup.setOnCheckedChangeListener { _, checkedId: Int ->
            when(checkedId) {
                R.id.radioKG -> presenter!!.onUnitChanged(UnitsType.METRIC, weightvalue.text.toString())
                R.id.radioLBS -> presenter!!.onUnitChanged(UnitsType.IMPERIAL, weightvalue.text.toString())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        this.presenter!!.onResume()
    }

    /**
     * Records this class name under LAST_ACTIVITY on every pause; commit writes synchronously
     * before onPause returns.
     */
    override fun onPause() {
        super.onPause()
        val preferences: SharedPreferences = getSharedPreferences("Calories_Weight",
            Context.MODE_PRIVATE)
        val edit = preferences.edit()
        edit.putString(BaseOnboardingActivity.LAST_ACTIVITY, this.javaClass.name)
        edit.commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter!!.onDestroy()
    }
    companion object{
        fun start(context: Context){
            val starter = Intent(context, ActualWeightSetupActivity::class.java)
            context.startActivity(starter)
        }
    }
}
