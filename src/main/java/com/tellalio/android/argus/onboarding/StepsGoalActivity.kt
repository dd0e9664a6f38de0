/*
 * Shows a steps-goal screen. onCreate picks a theme and background by comparing the fixed platform
 * string, and styles the finish button. It wires that button to start a Google Fit sync activity.
 * It then places a StepsGoalSettingFragment, built from the type and subtype extras, into the
 * container. The companion start methods are how callers fill those extras, and the back arrow
 * finishes the activity.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.tellalio.android.DefaultGoogleFitSyncActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.googlefit.BackgroundLoader
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import kotlin.jvm.JvmStatic

class StepsGoalActivity : BaseCommonActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The build platform of this app is "GB"
        if ("GB".equals("CM", ignoreCase = true)){
            setTheme(R.style.CaloriesMama)
        }else {
            setTheme(R.style.InstantHeartRate)
            UiUtils.setupFullscreen(this);
        }
        setContentView(R.layout.activity_steps_goal)

        val background = findViewById<ImageView>(R.id.image_background)
        // True for GB, so the background is loaded through BackgroundLoader rather than Picasso.
        if ("GB".equals("GB", ignoreCase = true)){
            BackgroundLoader.loadOnboardingBackground(background, R.drawable.background_asset)
        }else{
            PicassoImageLoader.getInstance()
                .load(R.drawable.background_asset).fit().into(background);
        }

        // False for GB, so the finish layout gets a white background and the finish text turns
        // blue; the status bar and toolbar are not recolored here.
        if ("GB".equals("CM",true)){
            UiUtils.changeDrawableBackground(findViewById<LinearLayout>(R.id.finishLayout),
                this,R.color.calories_color)
            ColorUtils.setStatusBarColor(this,
                ContextCompat.getColor(this,R.color.calories_color),
                ContextCompat.getColor(this,R.color.calories_color))
            findViewById<Toolbar>(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbar).setBackgroundColor(
                ContextCompat.getColor(this,R.color.calories_color))
        }else {
            UiUtils.changeDrawableBackground(findViewById<LinearLayout>(R.id.finishLayout),
                    this,R.color.white)
            findViewById<XMLTypefaceTextView>(R.id.finishText)
                .setTextColor(ContextCompat.getColor(this,R.color.blue_color))

        }

        findViewById<XMLTypefaceTextView>(R.id.finishText).setOnClickListener {
            var c: Class<*>
            // The GB branch always matches first, so a click starts GBGoogleFitSyncActivity.
            if ("GB".equals("GB", ignoreCase = true)){
                c = GBGoogleFitSyncActivity::class.java
            }else if ("GB".equals("CM", ignoreCase = true)){
                c =  CMGoogleFitSyncActivity::class.java
            }else{
                c =  DefaultGoogleFitSyncActivity::class.java
            }
            startActivity(Intent(this@StepsGoalActivity, c))
        }
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // Both extras are null when the activity is started without them, and they are handed to
        // the fragment as they are.
        val activityType = intent.getStringExtra(ACTIVITY_TYPE_EXTRA_KEY)
        val activitySubtype = intent.getStringExtra(ACTIVITY_SUBTYPE_EXTRA_KEY)

        findViewById<TextView>(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview).setText(R.string.steps_goal)
        initBackArrow()
        transaction.replace(
            R.id.activity_with_fragment_container,
            StepsGoalSettingFragment.newInstance(activityType, activitySubtype)
        )
        // Commits even after the activity's state has been saved, accepting that this fragment
        // change may be lost if that state is restored.
        transaction.commitAllowingStateLoss()
    }

    private fun initBackArrow() {
        val back = findViewById<CenteredCustomFontView>(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow)
        // The back arrow is a font glyph, and its text is the icon mapped to arrow_left.
        back.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        back.setOnClickListener { finish() }
    }

    companion object {
        private const val ACTIVITY_TYPE_EXTRA_KEY = "ACTIVITY_TYPE_EXTRA_KEY"
        private const val ACTIVITY_SUBTYPE_EXTRA_KEY = "ACTIVITY_SUBTYPE_EXTRA_KEY"
        @JvmStatic
        fun start(context: Context, type: String, subtype: String?) {
            val intent = Intent(context, StepsGoalActivity::class.java)
            intent.putExtra(ACTIVITY_TYPE_EXTRA_KEY, type)
            intent.putExtra(ACTIVITY_SUBTYPE_EXTRA_KEY, subtype)
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context, type: String, subtype: String, openedFromIHR: Boolean) {
            val intent = Intent(context, StepsGoalActivity::class.java)
            intent.putExtra(ACTIVITY_TYPE_EXTRA_KEY, type)
            intent.putExtra(ACTIVITY_SUBTYPE_EXTRA_KEY, subtype)
            intent.putExtra(CaloriesManager.OPENED_FROM_IHR, openedFromIHR)
            context.startActivity(intent)
        }
    }
}
