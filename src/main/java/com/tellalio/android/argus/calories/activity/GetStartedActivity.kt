/*
 * Shows a goal-setup screen with the user's daily calorie budget, and its button decides where the
 * flow goes next based on the launch flags. Intent extras are read in onCreate, before anything
 * else. They pick the calories styling or the instant-heart-rate styling. They also decide whether
 * the button closes the flow, opens CholesterolActivity or opens the nutrition screen through the
 * application. The profile is requested twice from the same repository call: once to change the
 * plan text and once to fill the calorie labels. Every button path sets RESULT_CLOSE_ALL before
 * finishing.
 */
package com.tellalio.android.argus.calories.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tellalio.android.BaseApplication
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.FillingView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.instantheartrate.activity.CholesterolActivity

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.text.NumberFormat

import kotlin.jvm.JvmStatic

class GetStartedActivity: DisposableActivity() {

    private var mLblCalories: TextView? = null
    /**
     * Set only from the intent. It picks the theme, status bar colors, toolbar text and button
     * routing, and stays false when the extra is missing.
     */
    private var mOpenedFromIHR: Boolean = false
    /**
     * Only read in the click handler, where it closes the flow directly when the screen was not
     * opened from IHR.
     */
    private var isEditMode: Boolean = false
    /**
     * This and showSodiumView only matter when mOpenedFromIHR is true. Either one relabels the
     * button and sends it to CholesterolActivity.
     */
    private var showCholestrolView:Boolean = false
    private var showSodiumView:Boolean = false
    companion object {
        /**
         * The context is cast to Activity, so a non-Activity context throws here. A null
         * isEditMode reads back as false in onCreate, because Bundle.getBoolean falls back to
         * false.
         */
        @JvmStatic
        fun start(context: Context, isEditMode: Boolean?) {
            val intent = Intent(context, GetStartedActivity::class.java)
            intent.putExtra(CaloriesManager.EDIT_MODE_KEY, isEditMode)
            (context as Activity).startActivityForResult(intent, 0)
        }

        @JvmStatic
        fun start(context: Context, isEditMode: Boolean?, openedFromIHR: Boolean?
                  , showCholestrolView:Boolean?, showSodiumView:Boolean?) {
            val intent = Intent(context, GetStartedActivity::class.java)
            intent.putExtra(CaloriesManager.EDIT_MODE_KEY, isEditMode)
            intent.putExtra(CaloriesManager.OPENED_FROM_IHR, openedFromIHR)
            intent.putExtra(CaloriesManager.SHOW_CHOLESTROL_VIEW, showCholestrolView)
            intent.putExtra(CaloriesManager.SHOW_SODIUM_VIEW, showSodiumView)
            (context as Activity).startActivityForResult(intent, 0)
        }
        private const val LOG_TAG = "GetStartedActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Extras are read before the theme is chosen. Keys that are missing, as with the
        // two-argument start, leave the fields at false.
        intent.extras?.apply {
            isEditMode = getBoolean(CaloriesManager.EDIT_MODE_KEY)
            if (containsKey(CaloriesManager.OPENED_FROM_IHR))
                mOpenedFromIHR = getBoolean(CaloriesManager.OPENED_FROM_IHR)
            if(containsKey(CaloriesManager.SHOW_CHOLESTROL_VIEW))
                showCholestrolView = getBoolean(CaloriesManager.SHOW_CHOLESTROL_VIEW)
            if(containsKey(CaloriesManager.SHOW_SODIUM_VIEW))
                showSodiumView = getBoolean(CaloriesManager.SHOW_SODIUM_VIEW)
        }
        super.onCreate(savedInstanceState)
        // setTheme runs before setContentView so that the inflated layout takes the chosen style.
        if(!mOpenedFromIHR)
            setTheme(R.style.Calories)
        else if(mOpenedFromIHR) {
            setTheme(R.style.InstantHeartRate)
        }
        setContentView(R.layout.fragment_getstarted)
        initBackArrow()
        findViewById<FillingView>(R.id.main_menu_toolbars).visibility=View.VISIBLE
        val user = TestProfileRepositoryImpl.getUser()
        val onSuccess = Consumer<UserProfile> { profile ->
            val weightInLbs = profile.weightOrDefault
            val weight = SharedPreferencesHelper.getCaloriesGainLossWeight()
            // The custom-plan text appears only on an exact float match. For example, a stored
            // 180.0 against a profile weight of 180 matches, while 180.5 does not.
            if (weight.compareTo(weightInLbs.toFloat()) == 0) {
                (findViewById(R.id.customPlanText) as XMLTypefaceTextView).text = getString(R.string.custom_calories_plans)
            }
        }
        val consumer: Disposable = user.subscribe(onSuccess, Consumer<Throwable> { logOnError(it) })
        // The subscription is registered with disposeOnDestroy, just like the one in
        // calculateDailyCalorie.
        disposeOnDestroy(consumer)
        if(!mOpenedFromIHR)
        {
            (findViewById(R.id.activity_with_fragment_toolbar_textview) as XMLTypefaceTextView).text = getString(R.string.goal_setup)
            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this
                    , R.color.calories_statusbar_color)
                    , ContextCompat.getColor(this
                    , R.color.calories_color))
        }
        else if(mOpenedFromIHR)
        {
            // IHR styling tints the circle with the calories color and hides txtcong. INVISIBLE
            // keeps its space in the layout.
            findViewById<LinearLayout>(R.id.circleView).backgroundTintList=ColorStateList.valueOf(ContextCompat.getColor(this
                    , R.color.calories_color))
            findViewById<XMLTypefaceTextView>(R.id.txtcong).visibility=View.INVISIBLE

            (findViewById(R.id.activity_with_fragment_toolbar_textview) as XMLTypefaceTextView).text = getString(R.string.ihr_goal_setup)
            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this
                    , R.color.black)
                    , ContextCompat.getColor(this
                    , R.color.activity_main_background))
            findViewById<Button>(R.id.getstartedbtn).setTextColor(ContextCompat.getColor(this
                    , R.color.white))
            findViewById<Button>(R.id.getstartedbtn).setBackgroundResource(R.drawable.rounded_blue)
        }
        // The Next label matches the click branch that opens CholesterolActivity.
        if(mOpenedFromIHR && (showCholestrolView || showSodiumView))
        {
            findViewById<Button>(R.id.getstartedbtn).setText(R.string.next)
        }
        // Must be assigned before calculateDailyCalorie, whose callback dereferences it with !!.
        mLblCalories = findViewById(com.cyvoria.glucosebuddyfree.R.id.lblCalories)
     calculateDailyCalorie()
      (findViewById(R.id.getstartedbtn) as Button).setOnClickListener {
          // Branches are checked in order. Take a launch from IHR with isEditMode true and
          // showSodiumView true: it skips the first branch because a flag is set, skips the second
          // because it was opened from IHR, and lands in the third.
          if(mOpenedFromIHR && !showCholestrolView && !showSodiumView)
          {
              setResult(CaloriesManager.RESULT_CLOSE_ALL)
              finish()
          }
          else if (isEditMode && !mOpenedFromIHR) {
              setResult(CaloriesManager.RESULT_CLOSE_ALL)
              finish()
          }
          else if(mOpenedFromIHR && (showCholestrolView || showSodiumView) )
          {
              //Open CholesterolActivity
              val openCholesterolScreenIntent = Intent(this, CholesterolActivity::class.java)
              openCholesterolScreenIntent.putExtra(CaloriesManager.SHOW_CHOLESTROL_VIEW, showCholestrolView)
              openCholesterolScreenIntent.putExtra(CaloriesManager.SHOW_SODIUM_VIEW, showSodiumView)
              startActivity(openCholesterolScreenIntent)
              // The next screen is started before this one finishes. The result is set so that a
              // caller handling it like onActivityResult below also closes.
              setResult(CaloriesManager.RESULT_CLOSE_ALL)
              finish()
          }else{
              val data = Bundle()
              // A plain, non-edit calories launch continues to the nutrition screen with
              // CREATE_CHECKIN_IF_NOT_EXISTS set to true.
              data.putBoolean(CaloriesManager.CREATE_CHECKIN_IF_NOT_EXISTS
                      , true)
              (application as BaseApplication).openNutritionActivity(this
                      , data)
              setResult(CaloriesManager.RESULT_CLOSE_ALL)
              finish()
          }
          // This is logged after whichever branch ran, since finish does not leave the listener
          // early.
          CleverTapEventsLogger().logEvent("Calories Goal Setup - Goal Calculated")
      }

    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        return super.onCreateView(name, context, attrs)
    }

    private fun initBackArrow() {
        val backArrow =findViewById<CenteredCustomFontView>(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow)
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString())
        // Finishes without setResult, so the caller receives the default result, not
        // RESULT_CLOSE_ALL.
        backArrow.setOnClickListener { finish() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes RESULT_CLOSE_ALL back up, so a stack of screens started with
        // startActivityForResult closes together.
        if(resultCode == CaloriesManager.RESULT_CLOSE_ALL) {
            setResult(CaloriesManager.RESULT_CLOSE_ALL)
            finish()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The description groups digits through NumberFormat, for example 2000 becomes 2,000 in an
     * English locale, while mLblCalories shows the number ungrouped.
     */
    private fun calculateDailyCalorie() {
        val user = TestProfileRepositoryImpl.getUser()
        val onSuccess = Consumer<UserProfile> { profile ->
            val dailyCalorie = CaloriesManager.getBudgetCalorie(profile)

            (findViewById(R.id.lblCalorieDescription) as XMLTypefaceTextView).text = String.format(getString(R.string.daily_goal)
                    , NumberFormat.getInstance().format(dailyCalorie.toInt()))
            mLblCalories!!.text = String.format("%d", dailyCalorie)
        }

        val consumer: Disposable = user.subscribe(onSuccess, Consumer<Throwable> { logOnError(it) })
        disposeOnDestroy(consumer)

    }

}
