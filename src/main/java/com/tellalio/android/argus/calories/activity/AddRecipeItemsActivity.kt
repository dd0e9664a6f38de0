/*
 * Hosts the recipe and food editing screens and picks the first fragment from the launching
 * intent's extras. onCreate styles the toolbar and lets fetchExtrasData push a fragment when an
 * extra matches. When none did, tracked by flagHandled, it falls back to RecipesItemFragment. The
 * save button forwards to whichever fragment is active if it implements OnSaveListener, passing
 * the button and progress bar so the fragment can drive them.
 */
package com.tellalio.android.argus.calories.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.DataWrapper
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.calories.fragment.CaloriesFoodItemsFragment
import com.tellalio.android.argus.calories.fragment.CaloriesRecipeFragment
import com.tellalio.android.argus.calories.fragment.OnSaveListener
import com.tellalio.android.argus.calories.fragment.RecipesItemFragment
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.FillingView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.fasterxml.jackson.databind.ObjectMapper

import java.io.IOException

class AddRecipeItemsActivity : BaseFragmentActivity() {
    /**
     * Set by fetchExtrasData whenever it pushed a fragment; onCreate reads it afterwards to avoid
     * pushing the default list fragment as well.
     */
    private var flagHandled = false
    /**
     * Items the recipe fragment starts with; the fragment receives a copy, so later changes here
     * do not reach it.
     */
    private var mDataRecipeItems: MutableList<FoodSearchData> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setContentView(R.layout.activity_add_recipe_items)
        findViewById<FillingView>(R.id.main_menu_toolbars).setBackgroundColor(ContextCompat.getColor(this, R.color.calories_color))
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_statusbar_color), ContextCompat.getColor(this, R.color.calories_color))
        // Must run after setContentView, since the branches look up the toolbar title view, and
        // before the flagHandled check below.
        fetchExtrasData()
        val bar = findViewById<ProgressBar>(R.id.progressView)
        val btnSave = findViewById<XMLTypefaceTextView>(R.id.btn_calories_add)
        btnSave.text = getString(R.string.save)
        // The active fragment is checked at click time, so the button saves whatever fragment is
        // on top at that moment.
        findViewById<View>(R.id.btn_calories_add).setOnClickListener { if (activeFragment is OnSaveListener) (activeFragment as OnSaveListener).save(btnSave, bar) }
        if (!flagHandled) push(RecipesItemFragment.newInstance())
        initBackArrow()
    }

    private fun fetchExtrasData() {
        val bundle = intent.extras
        if (bundle != null) {
            // Edit mode: the data extra holds a JSON string that Jackson maps to a FoodSearchData
            // recipe.
            if (intent.getBooleanExtra("recipe", false)) {
                val mapper = ObjectMapper()
                try {
                    val data = mapper.readValue(bundle.getString("data"), FoodSearchData::class.java)
                    mDataRecipeItems = data.foods
                    (findViewById<View>(R.id.activity_with_fragment_toolbar_textview) as XMLTypefaceTextView).setText(getString(R.string.edit_recipe))
                    flagHandled = true
                    val recipe = CaloriesRecipeFragment.newInstance()
                    recipe.name = data.name
                    recipe.recipeId = data.getId()
                    // Servings are passed as text and left unset when the recipe has no total
                    // servings.
                    if (data.getTotalServings() != null) recipe.servings = data.getTotalServings().toString()
                    recipe.dataRecipeItems = ArrayList(mDataRecipeItems)
                    recipe.isEditMode = true
                    push(recipe)
                } catch (e: IOException) {
                    Log.e(LOG_TAG, "IOException while handling bundle extra data: ", e)
                }
            } else if (!intent.getBooleanExtra("food", false)) {
                val dataWrapper = intent.getSerializableExtra("data") as DataWrapper
                if (dataWrapper.list != null) mDataRecipeItems.addAll(dataWrapper.list)
                flagHandled = true
                val recipe = CaloriesRecipeFragment.newInstance()
                recipe.dataRecipeItems = ArrayList(mDataRecipeItems)
                recipe.isEditMode = false
                push(recipe)
            } else if (intent.getBooleanExtra("food", false)) {
                (findViewById<View>(R.id.activity_with_fragment_toolbar_textview) as XMLTypefaceTextView).setText(getString(R.string.edit_food))
                // Food branch: opens the food item editor with no data passed on from the intent.
                push(CaloriesFoodItemsFragment.newInstance())
                flagHandled = true
            }
        }
    }

    /**
     * Initializes action bar view .And set custom icon with onclick
     * listener from map main menu icon. Listener will exit from activity on
     * press back button
     */
    private fun initBackArrow() {
        val left = findViewById<FillingView>(R.id.main_menu_toolbars).findViewById<CenteredCustomFontView>(R.id.activity_with_fragment_arrow)
        left.setText(MaterialDesignIconMap.getInstance().get("arrow_left"))
        left.setOnClickListener { finish() }
    }

    companion object {
        private val LOG_TAG = "AddRecipeItemsActivity"
    }
}
