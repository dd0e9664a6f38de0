/*
 * The final tutorial page. It sets up like the other pages but skips the bottom drawer, lays the
 * category list flat and darkens only one panel. It also changes the bubble so that a Done button,
 * which finishes the activity, takes the place of Next. showPopup is overridden with an empty
 * body.
 */
package com.tellalio.android.argus.tutorial

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.ActivitySaveLogItemsTutorialBinding
import com.tellalio.android.argus.tutorial.widget.TextBubbleWidget
import com.tellalio.android.argus.v3logger.LoggingView
import com.tellalio.android.argus.v3logger.LoggingViewModel

class SaveAndLogTutorialActivity: BaseLogActivity(), LoggingView {
    companion object {
        /**
         * Passed to the bubble as its page text, in place of an "n/7" position.
         */
        private const val PAGE_INDICATOR = "0"
        private const val CATEGORY_RECYCLER_VIEW_ELEVATION = 0F
        /** end of tutorial */
        private const val NEXT_ACTIVITY = ""
    }
    private lateinit var binding: ActivitySaveLogItemsTutorialBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_save_log_items_tutorial)
        val viewModel = ViewModelProviders.of(this).get(LoggingViewModel::class.java)
        binding.viewModel = viewModel
        binding.logView.viewModel = viewModel
        viewModel.attachView(this)
        // Zero elevation removes the list's shadow, and it no longer draws above siblings because
        // of elevation.
        findViewById<RecyclerView>(R.id.categoryRecylerView).elevation = CATEGORY_RECYCLER_VIEW_ELEVATION
        // Only one panel is given here, while the other pages also pass darkenPanel1.
        showDarkenAnimation(findViewById<FrameLayout>(R.id.darkenPanel), null)
        showFilterBubble(findViewById<TextBubbleWidget>(R.id.filterBubble), PAGE_INDICATOR, NEXT_ACTIVITY)
        // This is set after showFilterBubble, so these button changes override whatever that call
        // configured.
        findViewById<TextBubbleWidget>(R.id.filterBubble).setDoneButtonVisibility(View.VISIBLE)
        // INVISIBLE, not GONE, keeps the Next button's space in the bubble layout.
        findViewById<TextBubbleWidget>(R.id.filterBubble).setNextButtonVisibility(View.INVISIBLE)
        // finish() closes only this activity and returns to whatever is below it on the back
        // stack.
        findViewById<TextBubbleWidget>(R.id.filterBubble).setOnDoneClickListener { finish() }
    }

    override fun showPopup() {
        // We don't need to show popups in this tutorial
        return
    }
}
