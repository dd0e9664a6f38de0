/*
 * Extends GeneralSettingsActivity with toolbar styling and click handling for the terms, export,
 * blood glucose range and resync rows. onCreate lets the superclass build the screen first,
 * because every lookup afterwards uses findViewById on that layout. It then wires each row and
 * applies the toolbar background last. The blood glucose range screen is started for a result
 * under a private request code, and the resync row is shown only when legacy data is detected.
 */
package com.tellalio.android.argus.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.migration.resync_settings.ResyncActivity
import com.tellalio.android.argus.onboarding.LegacyAppDetector
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.webintegration.CustomFragmentFullscreenWebViewActivity

class SettingsActivity : GeneralSettingsActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context: Context = this

        val tintDrawableHelper = TintDrawableHelper(context)

        // These two ids come from the com.cyvoria.glucosebuddyfree R class, not from the argus
        // R.
        val toolbar: Toolbar = findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar)
        val textCaption: TextView = findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_text_view_title)

        textCaption.setTextColor(ContextCompat.getColor(context, R.color.text_color))

        // Builds the back arrow from the appcompat drawable, tinted with text_color to match the
        // title.
        val drawable = tintDrawableHelper.getControlDrawable(
            ContextCompat.getColor(context, R.color.text_color),
            ContextCompat.getColor(context, R.color.text_color),
            null,
            R.drawable.abc_ic_ab_back_material
        )
        toolbar.setNavigationIcon(drawable)
        findViewById<LinearLayout>(R.id.action_terms_of_service).setOnClickListener{
            GBTermsAndConditions.start(this)
        }
        findViewById<LinearLayout>(R.id.action_export).setOnClickListener{
            // Opens the fixed address from the companion object in a full-screen web view.
            CustomFragmentFullscreenWebViewActivity.start(Uri.parse(url),false)
        }
        setupBloodGlucoseRangeView(tintDrawableHelper)
        // This runs after the title color and navigation icon were set here, so the white passed
        // to ColorUtils is applied last.
        setToolBarBackgroundTheme(tintDrawableHelper, toolbar)
        setupResyncOption()
    }

    private fun setupBloodGlucoseRangeView(tintDrawableHelper: TintDrawableHelper) {
        setupOptionView(R.id.action_blood_glucose_range_setup, R.id.img_go_to_blood_glucose, {
            startActivityForResult(
                createBloodGlucoseRangeActivityIntent(BloodGlucoseRangeSetupActivity::class.java),
                ACTIVITY_REQUEST_CODE_SUB_SETTINGS
            )
        }, tintDrawableHelper)

    }

    /**
     * Builds an explicit intent for the given class, and the parameter type limits the argument to
     * BloodGlucoseRangeSetupActivity.
     */
    protected fun createBloodGlucoseRangeActivityIntent(activityToOpen: Class<BloodGlucoseRangeSetupActivity>): Intent {
        return Intent(this, activityToOpen)
    }

    /**
     * Paints the toolbar with colorPrimary and hands white to ColorUtils for its text and icons.
     */
    private fun setToolBarBackgroundTheme(tintDrawableHelper: TintDrawableHelper, toolbar: Toolbar) {
        val context: Context = this

        toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))

        ColorUtils.setToolbarTextAndIconColors(
            toolbar,
            ContextCompat.getColor(context, R.color.white)
        )
    }

    private fun setupResyncOption() {
        val resyncMenuOption = findViewById<View>(R.id.action_resync_classic)
        // Visibility is decided once, in onCreate, so it does not follow legacy data that appears
        // or disappears while the activity is open.
        resyncMenuOption.visibility =
            if (LegacyAppDetector(this).hasLegacyData()) View.VISIBLE else View.GONE

        resyncMenuOption.setOnClickListener { ResyncActivity.start(this) }
    }

    /**
     * Results, including those under the sub-settings request code, are handled only by the
     * superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private val url =
            "https://vendor.example/site/"

        /**
         * This is the request code under which the blood glucose range screen is started.
         */
        private const val ACTIVITY_REQUEST_CODE_SUB_SETTINGS: Int = 1335
        fun startAndScrollToHeartRateZonesCalculation(activity: Activity) {

        }
    }
}
