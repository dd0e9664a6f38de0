/*
 * Shows a setup screen where the user picks one of five activity levels. Each level is a radio
 * button with a coloured caption over a grey description. Launch extras are read before anything
 * else and choose between the calories style and the IHR style, and they also decide which flags
 * the Next button passes on to GoalBodyDetailSetupActivity. The level is saved to the
 * "Calories_Weight" preferences as soon as the checked button changes, and the saved value picks
 * the pre-checked button on the next visit. A RESULT_CLOSE_ALL result is passed on to this
 * screen's caller, and this screen then finishes.
 */
package com.tellalio.android.argus.calories.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.FillingView
import com.fasterxml.jackson.annotation.JsonValue

/**
 * Every piece of state comes from launch extras or from preferences, so the screen rebuilds the
 * same way each time it is created.
 */
class GoalLevelSetupActivity : BaseFragmentActivity() {

    /**
     * Launch flags filled by handleExtras; each one stays false when its extra is absent.
     */
    private var isEditMode = false
    private var isOpenedFromGoals = false
    private var openedFromIHR = false
    private var showCholestrolView: Boolean = false
    /**
     * Assigned in onCreate before initRadioButtons and the change listener dereference it with !!,
     * so it is null only during the earliest part of onCreate.
     */
    private var sharedPreferences: SharedPreferences? = null
    private var showSodiumView: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setTheme so that openedFromIHR is already known when the
        // theme is chosen.
        handleExtras()
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView, so the layout inflates with the calories or IHR
        // styling.
        if (!openedFromIHR){
            setTheme(R.style.Calories)
        }else{
            setTheme(R.style.InstantHeartRate)
        }
        setContentView(R.layout.fragment_goal_setup3)
        val title = findViewById<View>(R.id.activity_with_fragment_toolbar_textview) as TextView
        initBackArrow()
        findViewById<FillingView>(R.id.main_menu_toolbars).visibility = View.VISIBLE
        val context: Context = this

        val tintHelper = TintDrawableHelper(context)
        // Each button gets its own Drawable instance, because one Drawable tracks a single
        // callback view and cannot be shared across five buttons.
        var leftDrawable1 = tintHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material)
        var leftDrawable2 = tintHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material)
        var leftDrawable3 = tintHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material)
        var leftDrawable4 = tintHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material)
        var leftDrawable5 = tintHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material)
        if (!openedFromIHR){
            title.text = resources.getString(R.string.goal_setup)
            ColorUtils.setStatusBarColor(this,ContextCompat.getColor(context,R.color.calories_statusbar_color),ContextCompat.getColor(context,R.color.calories_color))
        }
        else{
            title.text = resources.getString(R.string.ihr_goal_setup)
            findViewById<TextView>(R.id.textTitle).setTextColor(ContextCompat.getColor(context,R.color.white))
            ColorUtils.setStatusBarColor(this,ContextCompat.getColor(context,R.color.black),ContextCompat.getColor(context,R.color.activity_main_background))
            findViewById<Button>(R.id.nextbtn).setBackgroundResource(R.drawable.rounded_blue)
            leftDrawable1 = tintHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material)
            leftDrawable2 = tintHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material)
            leftDrawable3 = tintHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material)
            leftDrawable4 = tintHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material)
            leftDrawable5 = tintHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material)
        }
        // The preferences must exist before initRadioButtons reads the saved level. The listener
        // is registered only after the initial check is set, so restoring the selection does not
        // write the value back.
        sharedPreferences = getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE)
        initRadioButtons(leftDrawable1, leftDrawable2, leftDrawable3, leftDrawable4, leftDrawable5)
        nextButtonClick()
        radioGroupChangeListener()
    }



    /**
     * A flag is overwritten only when its key is present. A key present with a null value also
     * reads as false, because Bundle.getBoolean falls back to its default.
     */
    private fun handleExtras(){
        val intent = intent
        val args = intent.extras
        if (args != null) {
            if (args.containsKey(CaloriesManager.EDIT_MODE_KEY)) {
                isEditMode = args.getBoolean(CaloriesManager.EDIT_MODE_KEY)
            }

            if (args.containsKey(CaloriesManager.OPENED_FROM_GOALS_KEY)) {
                isOpenedFromGoals = args.getBoolean(CaloriesManager.OPENED_FROM_GOALS_KEY)
            }

            if (args.containsKey(CaloriesManager.OPENED_FROM_IHR)) {
                openedFromIHR = args.getBoolean(CaloriesManager.OPENED_FROM_IHR)
            }
            if (args.containsKey(CaloriesManager.SHOW_CHOLESTROL_VIEW)) {
                showCholestrolView = args.getBoolean(CaloriesManager.SHOW_CHOLESTROL_VIEW)
            }
            if (args.containsKey(CaloriesManager.SHOW_SODIUM_VIEW)) {
                showSodiumView = args.getBoolean(CaloriesManager.SHOW_SODIUM_VIEW)
            }


        }
    }

    /**
     * Saves the enum constant's name (toString is not overridden, so it gives e.g. "VERY_ACTIVE",
     * not "Very Active"), which is the form initRadioButtons parses back with valueOf. The else
     * branch covers a cleared group (checkedId -1) and stores SEDENTARY. The apply call writes
     * asynchronously.
     */
    private fun radioGroupChangeListener(){
        val radioGroup=findViewById<RadioGroup>(R.id.radio_group_normal_level)
        radioGroup.setOnCheckedChangeListener{ group, checkedId ->
            when(checkedId){
                R.id.radio_button_active-> sharedPreferences!!.edit().putString("calorie_goal_active", NormalLevel.ACTIVE.toString()).apply()
                R.id.radio_button_sedentary -> sharedPreferences!!.edit().putString("calorie_goal_active", NormalLevel.SEDENTARY.toString()).apply()
                R.id.radio_button_extreme -> sharedPreferences!!.edit().putString("calorie_goal_active", NormalLevel.EXTREME.toString()).apply()
                R.id.radio_button_very_active -> sharedPreferences!!.edit().putString("calorie_goal_active", NormalLevel.VERY_ACTIVE.toString()).apply()
                R.id.radio_button_lightly_active -> sharedPreferences!!.edit().putString("calorie_goal_active", NormalLevel.LIGHTLY_ACTIVE.toString()).apply()
                else -> sharedPreferences!!.edit().putString("calorie_goal_active", NormalLevel.SEDENTARY.toString()).apply()
            }
        }
    }

    /**
     * In the IHR flow the IHR and view flags are forwarded; otherwise the edit and goals flags
     * are. The analytics event is logged on each click, after the next screen is requested.
     */
    private fun nextButtonClick() {
        val nextButton = findViewById<View>(R.id.nextbtn) as Button

        nextButton.setOnClickListener{ view ->
            // do intent passing parameters
            if (openedFromIHR)
                GoalBodyDetailSetupActivity.start(view.context,openedFromIHR,showCholestrolView,showSodiumView)
            else
                GoalBodyDetailSetupActivity.start(view.context,isEditMode,isOpenedFromGoals)
            //// cleverTap analytics
            CleverTapEventsLogger().logEvent("Calories Goal Setup - Activity Level")
        }
    }

    /**
     * Each default radio indicator is removed and a tinted radio drawable is drawn on the right
     * side instead, because the third argument of setCompoundDrawablesWithIntrinsicBounds is the
     * right drawable.
     */
    private fun initRadioButtons(leftDrawable1: Drawable, leftDrawable2: Drawable, leftDrawable3: Drawable, leftDrawable4: Drawable, leftDrawable5: Drawable) {

        val button1 = findViewById<View>(R.id.radio_button_sedentary) as RadioButton
        button1.setButtonDrawable(null)

        val button2 = findViewById<View>(R.id.radio_button_lightly_active) as RadioButton
        button2.setButtonDrawable(null)

        val button3 = findViewById<View>(R.id.radio_button_active) as RadioButton
        button3.setButtonDrawable(null)

        val button4 = findViewById<View>(R.id.radio_button_very_active) as RadioButton
        button4.setButtonDrawable(null)

        val button5 = findViewById<View>(R.id.radio_button_extreme) as RadioButton
        button5.setButtonDrawable(null)

        button1.setCompoundDrawablesWithIntrinsicBounds(null, null, leftDrawable1, null)
        button2.setCompoundDrawablesWithIntrinsicBounds(null, null, leftDrawable2, null)
        button3.setCompoundDrawablesWithIntrinsicBounds(null, null, leftDrawable3, null)
        button4.setCompoundDrawablesWithIntrinsicBounds(null, null, leftDrawable4, null)
        button5.setCompoundDrawablesWithIntrinsicBounds(null, null, leftDrawable5, null)

        var label = getString(R.string.sedentary)
        var description = getString(R.string.sedentary_activity)
        setRadioButton(button1, label, description)

        label = getString(R.string.lightly_active)
        description = getString(R.string.lightly_active_activity)
        setRadioButton(button2, label, description)

        label = getString(R.string.active)
        description = getString(R.string.active_activity)
        setRadioButton(button3, label, description)

        label = getString(R.string.very_active)
        description = getString(R.string.very_active_activity)
        setRadioButton(button4, label, description)

        label = getString(R.string.extreme)
        description = getString(R.string.extreme_activity)
        setRadioButton(button5, label, description)

        // SEDENTARY's name is the default when nothing is stored. valueOf throws
        // IllegalArgumentException for a stored string that does not match a constant after
        // uppercasing. For example, "LIGHTLY_ACTIVE" checks button2, while "Lightly Active"
        // becomes "LIGHTLY ACTIVE" and fails. UNKNOWN has no button of its own and falls to the
        // else branch, which checks button1.
        val currentLevel = sharedPreferences!!.getString("calorie_goal_active", NormalLevel.SEDENTARY.toString())
        when (NormalLevel.valueOf(currentLevel!!.uppercase())) {
            NormalLevel.SEDENTARY -> button1.isChecked = true
            NormalLevel.LIGHTLY_ACTIVE -> button2.isChecked = true
            NormalLevel.ACTIVE -> button3.isChecked = true
            NormalLevel.VERY_ACTIVE -> button4.isChecked = true
            NormalLevel.EXTREME -> button5.isChecked = true
            else -> button1.isChecked = true
        }
    }

    /**
     * The arrow glyph comes from the icon map. Tapping it finishes without setting a result, so
     * the caller receives the default cancelled code.
     */
    private fun initBackArrow() {
        val backView = findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
        backView.text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        backView.setOnClickListener { finish() }
    }

    /**
     * Passing RESULT_CLOSE_ALL upward lets every screen in the chain close in turn. Any other
     * result code is only handed to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == CaloriesManager.RESULT_CLOSE_ALL) {
            setResult(CaloriesManager.RESULT_CLOSE_ALL)
            finish()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Builds caption and description as one spanned text. For example, with caption "Active" the
     * colour and size spans cover 0..6. The description is then appended starting at index 6, and
     * its grey span runs from 6 to 6 plus the length of the newline-prefixed description. The
     * TextAppearanceSpan passes null family and colours, so it changes only the text size of the
     * caption.
     */
    private fun setRadioButton(radioButton: RadioButton, caption: String, description: String) {
        val spannableStringBuilder = SpannableStringBuilder()
        val firstSpanStart = spannableStringBuilder.length
        spannableStringBuilder.append(caption)
        if (!openedFromIHR){
            spannableStringBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.calories_text)), firstSpanStart, firstSpanStart + caption.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }else{
            spannableStringBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)), firstSpanStart, firstSpanStart + caption.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        spannableStringBuilder.setSpan(TextAppearanceSpan(null, 0, resources.getDimensionPixelSize(R.dimen.calories_goal_setup_span_dimen), null, null), firstSpanStart, firstSpanStart + caption.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The leading newline puts the description on its own line, and the grey span also covers
        // that newline. trimIndent strips common indentation and blank first or last lines from
        // the resource string.
        val newDescription = "\n" + description.trimIndent()
        val secondSpanStart = spannableStringBuilder.length
        spannableStringBuilder.append(newDescription)
        if (!openedFromIHR){
            spannableStringBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.grey_colortxt)), secondSpanStart, secondSpanStart + newDescription.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }else{
            spannableStringBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.grey_ihr_color)), secondSpanStart, secondSpanStart + newDescription.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        radioButton.text = spannableStringBuilder
    }


    companion object {


        /**
         * Starts the screen for result with request code 0. The context must be an Activity, or
         * the cast throws ClassCastException. This overload leaves the IHR flag false, so the
         * calories style is used.
         */
        @JvmStatic
        fun start(context: Context, isInEditMode: Boolean?, openedFromGoals: Boolean?) {
            val intent = Intent(context, GoalLevelSetupActivity::class.java)
            intent.putExtra(CaloriesManager.OPENED_FROM_GOALS_KEY, openedFromGoals)
            intent.putExtra(CaloriesManager.EDIT_MODE_KEY, isInEditMode)
            (context as Activity).startActivityForResult(intent, 0)
        }
        /**
         * IHR entry point. It sets no edit or goals extras, so those flags stay false, and the two
         * view flags are forwarded again on Next.
         */
        @JvmStatic
        fun start(context: Context, openedFromIHR: Boolean?, showCholestrolView: Boolean?, showSodiumView: Boolean?) {
            val intent = Intent(context, GoalLevelSetupActivity::class.java)
            intent.putExtra(CaloriesManager.OPENED_FROM_IHR, openedFromIHR)
            intent.putExtra(CaloriesManager.SHOW_CHOLESTROL_VIEW, showCholestrolView)
            intent.putExtra(CaloriesManager.SHOW_SODIUM_VIEW, showSodiumView)

            (context as Activity).startActivityForResult(intent, 0)
        }
    }

    enum class NormalLevel private constructor(@get:JsonValue
                                               val stringValue: String?) {
        UNKNOWN(null),
        SEDENTARY("Sedentary"),
        LIGHTLY_ACTIVE("Lightly Active"),
        ACTIVE("Active"),
        VERY_ACTIVE("Very Active"),
        EXTREME("Extreme")


    }

}
