/*
 * Runs step seven of the tutorial on the logging screen. It binds a LoggingViewModel and attaches
 * itself as the LoggingView. It darkens two panels and shows the step bubble leading to
 * SaveAndLogTutorialActivity. It also sets the category list's elevation to zero.
 */
package com.tellalio.android.argus.tutorial

import android.os.Bundle
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.ActivityLogMultipleItemsTutorialBinding
import com.tellalio.android.argus.tutorial.widget.TextBubbleWidget
import com.tellalio.android.argus.v3logger.LoggingView
import com.tellalio.android.argus.v3logger.LoggingViewModel

/**
 * 7/7 Step of tutorial
 * Process log activity
 */
class LogMultipleItemTutorialActivity : BaseLogActivity(), LoggingView {

    /**
     * The activity is attached to the view model as a LoggingView, so any popup request from it
     * has no effect during the tutorial.
     */
    override fun showPopup() {
        //do nothing
    }

    companion object {

        private const val CATEGORY_RECYCLER_VIEW_ELEVATION = 0f
        private const val PAGE_INDICATOR = "7/7"
        private val NEXT_ACTIVITY: String = SaveAndLogTutorialActivity::class.java.name
    }

    private lateinit var binding: ActivityLogMultipleItemsTutorialBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_log_multiple_items_tutorial)
        val viewModel =
            ViewModelProviders.of(this).get(LoggingViewModel::class.java)
        binding.viewModel = viewModel
        binding.logView.setViewModel(viewModel)
        viewModel.attachView(this)

        val darkenPanel = findViewById<FrameLayout>(R.id.darkenPanel)
        val darkenPanel1 = findViewById<FrameLayout>(R.id.darkenPanel1)
        showDarkenAnimation(darkenPanel, darkenPanel1)

        val filterBubble = findViewById<TextBubbleWidget>(R.id.filterBubble)
        showFilterBubble(filterBubble, PAGE_INDICATOR, NEXT_ACTIVITY)

        val recyclerView = findViewById<RecyclerView>(R.id.categoryRecylerView)
        // Elevation 0 removes the list's shadow and its raised drawing order among sibling views.
        recyclerView.elevation = CATEGORY_RECYCLER_VIEW_ELEVATION
    }
}
