/*
 * Tutorial page four of seven. It follows the same setup as LoggingTutorialActivity, including the
 * bottom drawer and both darkening panels, but has no scroll animation. It also flattens the
 * category list's elevation and gives showPopup an empty body.
 */
package com.tellalio.android.argus.tutorial

import android.os.Bundle
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.ActivitySaveLogTutorialBinding
import com.tellalio.android.argus.tutorial.widget.TextBubbleWidget
import com.tellalio.android.argus.v3logger.LoggingView
import com.tellalio.android.argus.v3logger.LoggingViewModel

class SaveLogTutorialActivity: BaseLogActivity(), LoggingView {
    companion object {
        private const val PAGE_INDICATOR = "4/7"
        /**
         * Applied to the category list in onCreate.
         */
        private const val CATEGORY_RECYCLER_VIEW_ELEVATION = 0F
        /**
         * Public, unlike the page indicator, so code outside this class can read it.
         */
        val NEXT_ACTIVITY = SaveMultipleItemsTutorialActivity::class.java.name
    }
    private lateinit var binding: ActivitySaveLogTutorialBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_save_log_tutorial)
        val viewModel = ViewModelProviders.of(this).get(LoggingViewModel::class.java)
        binding.viewModel = viewModel
        binding.logView.viewModel = viewModel
        viewModel.attachView(this)
        setupBottomDrawer(viewModel, false)
        // Done after setupBottomDrawer, so the flat elevation is in place before the darkening and
        // bubble calls.
        findViewById<RecyclerView>(R.id.categoryRecylerView).elevation = CATEGORY_RECYCLER_VIEW_ELEVATION
        showDarkenAnimation(findViewById<FrameLayout>(R.id.darkenPanel), findViewById<FrameLayout>(R.id.darkenPanel1))
        // The bubble's next page is SaveMultipleItemsTutorialActivity.
        showFilterBubble(findViewById<TextBubbleWidget>(R.id.filterBubble), PAGE_INDICATOR, NEXT_ACTIVITY)
    }

    override fun showPopup() {
        // We don't need to show popups in this tutorial
        return
    }
}
