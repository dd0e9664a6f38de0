/*
 * Hosts a quick add form in the shared fragment container and ties the toolbar to it. The optional
 * JSON entry is parsed and passed to SearchQuickFragment.newInstance, which gets null when no
 * entry was sent. The Save button calls the form's save with the button itself, so saving and
 * returning the result are left to that fragment. The back arrow goes through the view model,
 * whose goBackNavigation event closes the activity.
 */
package com.tellalio.android.argus.calories.activity

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.fasterxml.jackson.databind.ObjectMapper
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.calories.fragment.SearchQuickFragment
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.databinding.ActivityEditQuickFoodBinding
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap

/**
 * Edits a quick add entry (a name and its calories and macros). The entry comes as JSON under
 * "data"; saving returns the edited entry the same way.
 */
class QuickAddActivity : BaseFragmentActivity() {

    private val viewModel: CaloriesViewModel by viewModels()
    private lateinit var binding: ActivityEditQuickFoodBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_edit_quick_food)
        binding.viewModel = viewModel
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_statusbar_color),
                ContextCompat.getColor(this, R.color.calories_color))
        binding.mainMenuToolbars.visibility = View.VISIBLE
        binding.mainMenuToolbars.setBackgroundColor(ContextCompat.getColor(this, R.color.calories_color))
        binding.activityWithFragmentToolbarTextview.text = getString(R.string.quick_add)
        binding.activitySave.text = getString(R.string.save)
        binding.toolbarBackArrow.text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        binding.toolbarBackArrow.setOnClickListener { viewModel.onBackArrowClick() }
        // finish runs on each emission while this activity is at least started, as LiveData
        // observers do.
        viewModel.goBackNavigation.observe(this, { finish() })

        val json = intent.getStringExtra("data")
        val food = if (json != null) ObjectMapper().readValue(json, FoodSearchData::class.java) else null
        val form = SearchQuickFragment.newInstance(food)
        // The listener captures the form created just above, so Save acts on this form alone.
        binding.activitySave.setOnClickListener { form.save(binding.activitySave, null) }
        // As the first fragment pushed, the form becomes the root and is not added to the back
        // stack.
        push(form)
    }
}
