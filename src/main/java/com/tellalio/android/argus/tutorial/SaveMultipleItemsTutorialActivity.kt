/*
 * Tutorial page five of seven. It binds a shared LoggingViewModel the same way the other pages do,
 * flips the drawer's expanded flag on first creation, and only then attaches the view. There is no
 * setupBottomDrawer call here. The page then runs both darkening panels and shows the bubble,
 * which leads to DeleteDrawerItemTutorialActivity.
 */
package com.tellalio.android.argus.tutorial

import android.os.Bundle
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.ActivitySaveMultipleItemsTutorialBinding
import com.tellalio.android.argus.tutorial.widget.TextBubbleWidget
import com.tellalio.android.argus.v3logger.LoggingView
import com.tellalio.android.argus.v3logger.LoggingViewModel

class SaveMultipleItemsTutorialActivity: BaseLogActivity(), LoggingView {
    companion object {
        private const val PAGE_INDICATOR = "5/7"
        val NEXT_ACTIVITY = DeleteDrawerItemTutorialActivity::class.java.name
    }
    private lateinit var binding: ActivitySaveMultipleItemsTutorialBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_save_multiple_items_tutorial)
        val viewModel = ViewModelProviders.of(this).get(LoggingViewModel::class.java)
        binding.viewModel = viewModel
        binding.logView.viewModel = viewModel
        // This inverts the drawer state before the view attaches. ViewModelProviders returns the
        // same view model after the activity is recreated, so the inversion runs on first creation only.
        if (savedInstanceState == null) {
            // For example, if drawerExpanded holds false on first launch, it becomes true. On
            // recreation savedInstanceState is non-null, so the flip is skipped.
            binding.viewModel?.drawerExpanded!!.set(!binding.viewModel!!.drawerExpanded.get())
        }
        // Attaching after the flip means the view first sees the inverted drawer state.
        viewModel.attachView(this)
        showDarkenAnimation(findViewById<FrameLayout>(R.id.darkenPanel), findViewById<FrameLayout>(R.id.darkenPanel1))
        showFilterBubble(findViewById<TextBubbleWidget>(R.id.filterBubble), PAGE_INDICATOR, NEXT_ACTIVITY)
    }
}
