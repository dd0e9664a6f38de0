/*
 * Lets the user edit four blood glucose thresholds: very low, low, high and very high. onCreate
 * first wires the toolbar's done action and then calls setToolBarView, which styles the toolbar,
 * fills the four fields from GlucoseBuddyParameters and only then attaches one TextWatcher per
 * field. Each watcher writes the trimmed field text into its own GlucoseBuddyParameters object on
 * every edit, so there is no separate save step. The done action reads low and high back, keeps
 * the screen open while low is not below high, and otherwise hides the keyboard and closes.
 */
package com.tellalio.android.argus.settings

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.preferences.GlucoseBuddyParameters
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.CenteredCustomFontView

/**
 * Subclass of DisposableActivity that holds only two view references; all values go through
 * GlucoseBuddyParameters objects.
 */
class BloodGlucoseRangeSetupActivity : DisposableActivity() {
    private var mProgressSettingsSwitcher: ViewSwitcher? = null
    /**
     * Nullable because the lookup result is cast with as?-style nullability, so a layout without
     * toolbar_done leaves it null and the click wiring is skipped.
     */
    private var mDoneActionView: CenteredCustomFontView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blood_glucose_range_settings)
        // Must come after setContentView, because saveSettings looks up the done view in the
        // inflated layout.
        saveSettings()
        mProgressSettingsSwitcher = findViewById<View>(com.cyvoria.glucosebuddyfree.R.id.view_switcher_progress_settings) as ViewSwitcher
        // Child indexes start at 0, so this shows the switcher's second child.
        mProgressSettingsSwitcher!!.displayedChild = 1
        setToolBarView()

    }

    /**
     * Besides the toolbar, this also fills the fields, attaches their watchers and tints the four
     * arrow buttons.
     */
    private fun setToolBarView() {val tintDrawableHelper = TintDrawableHelper(this)
        (findViewById<View>(com.cyvoria.glucosebuddyfree.R.id.toolbar_text_view_title) as TextView).text = getString(com.tellalio.android.argus.R.string.activity_title_blood_glucose_range_settings)
        val toolbar = findViewById<View>(com.cyvoria.glucosebuddyfree.R.id.toolbar_main) as Toolbar
        setSupportActionBar(toolbar)
        tintDrawableHelper.setupToolbarBackgroundFromTheme(toolbar)
        tintDrawableHelper.setupStatusBarBackgroundFromTheme(this@BloodGlucoseRangeSetupActivity)
        toolbar.navigationIcon = tintDrawableHelper.getToolbarDrawable(com.tellalio.android.argus.R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        ColorUtils.setStatusBarColor(this@BloodGlucoseRangeSetupActivity, Color.BLACK, Color.BLACK)
        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(this, com.tellalio.android.argus.R.color.settings_activity_toolbar_text_color))
        // Runs before the watchers are attached, so the setText calls that prefill the fields do
        // not trigger afterTextChanged and write values back.
        setValues()
        veryLowBGChangeListener(this@BloodGlucoseRangeSetupActivity)
        highBGChangeListener(this@BloodGlucoseRangeSetupActivity)
        lowBGChangeListener(this@BloodGlucoseRangeSetupActivity)
        veryHighBGChangeListener(this@BloodGlucoseRangeSetupActivity)
        // One tinted drawable instance is shared by all four arrow buttons.
        val drawable = tintDrawableHelper.getControlDrawable(null,
                null, com.tellalio.android.argus.R.color.black,
                com.tellalio.android.argus.R.drawable.button_go_to_mtrl_am_alpha)
        (findViewById<View>(R.id.veryHighRightArrow) as ImageButton).setImageDrawable(drawable)
        (findViewById<View>(R.id.veryLowRightArrow) as ImageButton).setImageDrawable(drawable)
        (findViewById<View>(R.id.lowRightArrow) as ImageButton).setImageDrawable(drawable)
        (findViewById<View>(R.id.highRightArrow) as ImageButton).setImageDrawable(drawable)

    }

    /**
     * Wires the high field; the other three listener methods follow the same pattern for their own
     * field and setter.
     */
    private fun highBGChangeListener(context: Context) {
        val highBGWatcher: TextWatcher = object : TextWatcher {
            // Created once when the watcher object is built and reused for every later edit.
            var parameter = GlucoseBuddyParameters(context)
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Fires after every change, including partial input; clearing the field stores an
                // empty string, and "  90 " is stored as "90".
                parameter.bgHighValue = s.toString().trim()
            }
        }
        (findViewById<View>(R.id.highBGValue) as EditText).addTextChangedListener(highBGWatcher)
    }

    private fun veryLowBGChangeListener(context: Context) {
        val veryLowBGWatcher: TextWatcher = object : TextWatcher {
            var parameter = GlucoseBuddyParameters(context)
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Same flow as the high watcher, but stores through setBgVeryLowValue.
                parameter.setBgVeryLowValue(s.toString().trim())
            }
        }
        (findViewById<View>(R.id.veryLowBGValue) as EditText).addTextChangedListener(veryLowBGWatcher)
    }

    private fun lowBGChangeListener(context: Context) {
        val lowBGTextWatcher: TextWatcher = object : TextWatcher {
            var parameter = GlucoseBuddyParameters(context)
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // The done check later parses this stored string, so non-numeric text here makes
                // that check skip.
                parameter.bgLowValue = s.toString().trim()
            }
        }
        (findViewById<View>(R.id.lowBGValue) as EditText).addTextChangedListener(lowBGTextWatcher)
    }

    private fun veryHighBGChangeListener(context: Context) {
        val veryHighBGWatcher: TextWatcher = object : TextWatcher {
            var parameter = GlucoseBuddyParameters(context)
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Same flow, storing through setBgVeryHighValue.
                parameter.setBgVeryHighValue(s.toString().trim())
            }
        }
        (findViewById<View>(R.id.veryHighBGValue) as EditText).addTextChangedListener(veryHighBGWatcher)
    }

    /**
     * Fills each field from the stored value, or leaves it blank with a "--" hint when the value
     * is "--" or empty.
     */
    private fun setValues() {
        val parameters = GlucoseBuddyParameters(this)
        // Example: a stored "250" becomes the field text, while a stored "--" or "" leaves the
        // field blank with hint "--".
        if (parameters.bgVeryHighValue != "--") {
            if (parameters.bgVeryHighValue.isNotEmpty()) {
                (findViewById<View>(R.id.veryHighBGValue) as EditText).setText(parameters.bgVeryHighValue)
            } else {
                (findViewById<View>(R.id.veryHighBGValue) as EditText).hint = "--"
            }
        } else {
            (findViewById<View>(R.id.veryHighBGValue) as EditText).hint = "--"
        }
        if (parameters.bgHighValue != "--") {
            if (parameters.bgHighValue.isNotEmpty()) {
                (findViewById<View>(R.id.highBGValue) as EditText).setText(parameters.bgHighValue)
            } else {
                (findViewById<View>(R.id.highBGValue) as EditText).hint = "--"
            }
        } else {
            (findViewById<View>(R.id.highBGValue) as EditText).hint = "--"
        }
        if (parameters.bgLowValue != "--") {
            if (parameters.bgLowValue.isNotEmpty()) {
                (findViewById<View>(R.id.lowBGValue) as EditText).setText(parameters.bgLowValue)
            } else {
                (findViewById<View>(R.id.lowBGValue) as EditText).hint = "--"
            }
        } else {
            (findViewById<View>(R.id.lowBGValue) as EditText).hint = "--"
        }
        if (parameters.bgVeryLowValue != "--") {
            if (parameters.bgVeryLowValue.isNotEmpty()) {
                (findViewById<View>(R.id.veryLowBGValue) as EditText).setText(parameters.bgVeryLowValue)
            } else {
                (findViewById<View>(R.id.veryLowBGValue) as EditText).hint = "--"

            }
        } else {
            (findViewById<View>(R.id.veryLowBGValue) as EditText).setHint("--")
        }
    }

    /**
     * Only registers the click handler; nothing is written here, because the watchers have already
     * written each edit.
     */
    private fun saveSettings() {
        val parameters = GlucoseBuddyParameters(this@BloodGlucoseRangeSetupActivity)
        mDoneActionView = findViewById<View>(R.id.toolbar_done) as CenteredCustomFontView?

        mDoneActionView?.setOnClickListener {
            // Only low and high are compared; the very low and very high values are not checked
            // here.
            val txtLowBGValue: Double?
            val txtHighBGValue: Double?
            txtLowBGValue = parameters.bgLowValue.toDoubleOrNull()
            txtHighBGValue = parameters.bgHighValue.toDoubleOrNull()
            // Example: low "180" and high "70" gives 180.0 >= 70.0, so the toast shows and the
            // screen stays open; equal values are also rejected, while low "70" and high "180"
            // passes.
            if (txtLowBGValue != null && txtHighBGValue != null && txtLowBGValue >= txtHighBGValue) {
                Toast.makeText(this@BloodGlucoseRangeSetupActivity, getString(R.string.high_value_text), Toast.LENGTH_LONG).show()
            } else {
                // Hides the keyboard before finish so it does not stay on screen after the
                // activity closes.
                KeyboardUtils.hideForcefully(this@BloodGlucoseRangeSetupActivity)
                finish()
            }
        }
    }
}
