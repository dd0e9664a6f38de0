/*
 * Hosts the settings screen for one goal, keyed by an activity type and subtype that start()
 * passes as intent extras. onCreate first reads the instant-heart-rate flag, because it decides
 * the theme, background, status bar, done button and toolbar colors. handleToolbarView then
 * attaches a GoalSettingFragment and fills in the toolbar. When the fragment manager restores an
 * earlier fragment, that fragment is reused.
 */
package com.tellalio.android.argus.goals

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.view.CenteredCustomFontView

class GoalSettingActivity : AppCompatActivity() {

    /**
     * Set in handleToolbarView to the restored fragment or a new one, so it is uninitialized until
     * onCreate has run.
     */
    lateinit var goalSettingFragment: GoalSettingFragment

    /**
     * True only when the launching intent carries OPENED_FROM_IHR set to true, so the start
     * overload without the flag leaves it false.
     */
    private var openedFromIHR = false

    override fun onCreate(savedInstanceState: Bundle?) {

        // Read before any view work, since every styling branch below depends on it.
        intent.extras?.let { bundle ->
            if (bundle.containsKey(CaloriesManager.OPENED_FROM_IHR)) {
                openedFromIHR = bundle.getBoolean(CaloriesManager.OPENED_FROM_IHR)
            }
        }

        super.onCreate(savedInstanceState)

        if (openedFromIHR) {
            // The theme is applied before setContentView so that the inflated layout picks up its
            // attributes.
            setTheme(R.style.InstantHeartRate)
        }

        setContentView(R.layout.activity_with_fragment)

        val mainLayout = findViewById<RelativeLayout>(com.tellalio.android.argus.core.R.id.main_layout)

        if (openedFromIHR) {
            mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.activity_main_background))
            ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE)

            val tintHelper = TintDrawableHelper(this)
            // The done button is shown only in this mode, and it acts like the back button.
            this@GoalSettingActivity.findViewById<CenteredCustomFontView>(
                    R.id.toolbar_done).apply {
                visibility = View.VISIBLE
                setTextColor(tintHelper.toolbarColorStateList)
                setOnClickListener { this@GoalSettingActivity.onBackPressed() }
            }
        }

        handleToolbarView()
    }

    @SuppressLint("CommitTransaction")
    private fun handleToolbarView() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // After recreation the fragment manager already holds the previous fragment, and reusing
        // it keeps its state and avoids adding a second instance.
        val restoredFragment = supportFragmentManager.findFragmentById(R.id.activity_with_fragment_container) as? GoalSettingFragment
        val type = this.intent.getStringExtra(ACTIVITY_TYPE_EXTRA_KEY)
        val subType = this.intent.getStringExtra(ACTIVITY_SUBTYPE_EXTRA_KEY)
        val toolbar = this.findViewById<Toolbar>(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbar)
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)

        if (openedFromIHR) {
            // Example: start(ctx, type, sub, true) leads here. It builds the fragment with the
            // flag and paints the toolbar black with white text and icons.
            goalSettingFragment = restoredFragment ?: GoalSettingFragment.newInstance(type, subType, openedFromIHR)
            if (restoredFragment == null) fragmentTransaction.replace(R.id.activity_with_fragment_container, goalSettingFragment)
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
            ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(
                    this, R.color.white))
        } else {
            goalSettingFragment = restoredFragment ?: GoalSettingFragment.newInstance(type, subType)
            if (restoredFragment == null) fragmentTransaction.replace(R.id.activity_with_fragment_container, goalSettingFragment)
            ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(
                    this, R.color.default_toolbar_font_color))
        }

        // The transaction is empty when a fragment was restored. Committing while allowing state
        // loss does not throw if the state was already saved.
        fragmentTransaction.commitAllowingStateLoss()

        toolbar.setNavigationOnClickListener {
            // Taps are ignored once the activity is finishing or gone.
            if (!ContextUtils.isGoneOrFinishing(this)) {
                onBackPressed()
            }
        }

        toolbar.findViewById<View>(R.id.activity_with_fragment_progressbar).visibility = View.INVISIBLE
        val activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(type, subType)
        // If there is no definition, or no goal, for the type pair, the title keeps the layout's
        // text.
        if (activityDefinition != null && activityDefinition.goal != null) {
            val title = findViewById<TextView>(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview)
            title.text = activityDefinition.goal!!.title
            if (openedFromIHR) {
                title.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
        }
    }

    companion object {
        private val ACTIVITY_TYPE_EXTRA_KEY = "ACTIVITY_TYPE_EXTRA_KEY"
        private val ACTIVITY_SUBTYPE_EXTRA_KEY = "ACTIVITY_SUBTYPE_EXTRA_KEY"

        /**
         * Omits the flag extra, so the screen opens in the default style.
         */
        @JvmStatic fun start(context: Context, type: String?, subType: String?) {
            val intent = Intent(context, GoalSettingActivity::class.java)
            intent.putExtra(ACTIVITY_TYPE_EXTRA_KEY, type)
            intent.putExtra(ACTIVITY_SUBTYPE_EXTRA_KEY, subType)
            context.startActivity(intent)
        }

        @JvmStatic fun start(context: Context, type: String?, subType: String?, openedFromIHR: Boolean) {
            val intent = Intent(context, GoalSettingActivity::class.java)
            intent.putExtra(ACTIVITY_TYPE_EXTRA_KEY, type)
            intent.putExtra(ACTIVITY_SUBTYPE_EXTRA_KEY, subType)
            intent.putExtra(CaloriesManager.OPENED_FROM_IHR, openedFromIHR)
            context.startActivity(intent)
        }
    }
}
