/*
 * Runs step two of the tutorial. It binds a LoggingViewModel to the log layout and sets up the
 * bottom drawer through the inherited helper. It then darkens a single panel and shows the step
 * bubble that leads to LoggingTutorialActivity.
 */
package com.tellalio.android.argus.tutorial

import android.os.Bundle
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.ActivityGbLogTutorialBinding
import com.tellalio.android.argus.tutorial.widget.TextBubbleWidget
import com.tellalio.android.argus.v3logger.LoggingViewModel

/**
 * 2/7 Step of tutorial
 * Show Log activity
 */
class GBLogTutorialActivity : BaseLogActivity() {

    companion object {

        private const val PAGE_INDICATOR = "2/7"
        private val NEXT_ACTIVITY: String = LoggingTutorialActivity::class.java.name
    }

    private lateinit var binding: ActivityGbLogTutorialBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding =
            DataBindingUtil.setContentView(this, R.layout.activity_gb_log_tutorial)
        val viewModel =
            ViewModelProviders.of(this).get(LoggingViewModel::class.java)
        binding.viewModel = viewModel
        binding.logView.setViewModel(viewModel)
        viewModel.attachView(this)

        setupBottomDrawer(viewModel, false)

        val darkenPanel = findViewById<FrameLayout>(R.id.darkenPanel)
        // This layout has only one darken panel, so the second argument is null.
        showDarkenAnimation(darkenPanel, null)

        val filterBubble = findViewById<TextBubbleWidget>(R.id.logBubble)
        showFilterBubble(filterBubble, PAGE_INDICATOR, NEXT_ACTIVITY)
    }
}
