/*
 * Hosts the food diary screen: onCreate builds a FoodDiaryFragment, optionally passes it a flag
 * from the launching intent, pushes it, and styles the toolbar and status bar in the calories
 * colors. The toolbar menu's edit action opens goal setup, and the back arrow finishes the
 * activity. Results for two request codes are relayed to the fragment, and the
 * TransparentViewStateManager contract is met by toggling an overlay layout.
 */
package com.tellalio.android.argus.calories.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.calories.common.TransparentViewStateManager
import com.tellalio.android.argus.calories.fragment.FoodDiaryFragment
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.googlefit.SensorsGoogleFitStepCounter
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.FillingView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class NutritionActivity : BaseFragmentActivity(), TransparentViewStateManager {

    companion object {
        private const val LOG_TAG = "NutritionActivity"
    }

    /**
     * Assigned in onCreate; onActivityResult reads it too, so it relies on onCreate having run
     * first.
     */
    private lateinit var foodDiaryFragment: FoodDiaryFragment

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        // Keeps the soft keyboard hidden when this screen opens.
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        setContentView(R.layout.activity_calories_resolver)

        foodDiaryFragment = FoodDiaryFragment.newInstance()

        val extras = intent.extras
        // The flag is copied only when the key is present; otherwise the fragment keeps its own
        // default for createCheckinForDateIfNotExists. It is set before the fragment is pushed.
        if (extras != null && extras.containsKey(CaloriesManager.CREATE_CHECKIN_IF_NOT_EXISTS)) {
            foodDiaryFragment.createCheckinForDateIfNotExists = extras.getBoolean(CaloriesManager.CREATE_CHECKIN_IF_NOT_EXISTS)
        }
        push(foodDiaryFragment)

        initBackArrow()
        findViewById<FillingView>(R.id.main_menu_toolbars).visibility = View.VISIBLE
        findViewById<FillingView>(R.id.main_menu_toolbars).setBackgroundColor(ContextCompat.getColor(this, R.color.calories_color))
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_statusbar_color),
                ContextCompat.getColor(this, R.color.calories_color))
        findViewById<XMLTypefaceTextView>(R.id.activity_with_fragment_toolbar_textview).setText(this.getString(R.string.consumed_calories))
        findViewById<FillingView>(R.id.main_menu_toolbars).inflateMenu(R.menu.calories_edit_menu)
        findViewById<FillingView>(R.id.main_menu_toolbars).setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_edit_calories_goal -> GoalWeightSetupActivity.start(this@NutritionActivity, true, false)
            }
            // Returns false for every item, including the edit action, so no click is reported as
            // consumed.
            false
        }
        ColorUtils.setToolbarTextAndIconColors(findViewById<FillingView>(R.id.main_menu_toolbars), Color.WHITE)
    }

    private fun initBackArrow() {
        // This lookup uses a different R class from the other view lookups in this activity.
        val backArrowBtn = findViewById<CenteredCustomFontView>(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow)
        // The back arrow is drawn as an icon-font glyph taken from the icon map.
        backArrowBtn.text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        backArrowBtn.setOnClickListener { finish() }
    }

    /**
     * visible is a View visibility constant, passed unchanged to the overlay layout.
     */
    override fun showTransparentView(visible: Int) {
        findViewById<RelativeLayout>(R.id.transparentLayout).setVisibility(visible)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes stop after the base class call and never reach the fragment.
        if (requestCode == 1011 || requestCode == SensorsGoogleFitStepCounter.GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION) {
            // Forward only while the fragment is at least CREATED; otherwise the result for
            // request 1011 (or of the Google Fit account chooser the fragment started through
            // this activity) is dropped and never reaches it.
            if (foodDiaryFragment.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                foodDiaryFragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

}
