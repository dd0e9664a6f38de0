/*
 * Runs step six of the seven-step tutorial on the logging screen. It binds one LoggingViewModel to
 * the layout and the log view, then darkens two panels. It opens the bottom drawer once and shows
 * the step bubble that points to LogMultipleItemTutorialActivity. Finally it starts the inherited
 * swipe animation.
 */
package com.tellalio.android.argus.tutorial

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.ActivityDeleteItemsTutorialBinding
import com.tellalio.android.argus.tutorial.widget.TextBubbleWidget
import com.tellalio.android.argus.v3logger.LoggingViewModel

/**
 * 6/7 Step of tutorial
 * Process log activity
 * Show delete drawer tutorial
 */
class DeleteDrawerItemTutorialActivity : BaseLogActivity() {

    companion object {

        private const val PAGE_INDICATOR = "6/7"
        val NEXT_ACTIVITY: String = LogMultipleItemTutorialActivity::class.java.name

        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    DeleteDrawerItemTutorialActivity::class.java
                )
            )
        }
    }

    private lateinit var binding: ActivityDeleteItemsTutorialBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding =
            DataBindingUtil.setContentView(this, R.layout.activity_delete_items_tutorial)
        val viewModel =
            ViewModelProviders.of(this).get(LoggingViewModel::class.java)
        binding.viewModel = viewModel
        // The binding and the log view get the same view model instance, so they share its drawer
        // state.
        binding.logView.setViewModel(viewModel)
        viewModel.attachView(this)

        val darkenPanel = findViewById<FrameLayout>(R.id.darkenPanel)
        val darkenPanel1 = findViewById<FrameLayout>(R.id.darkenPanel1)

        showDarkenAnimation(darkenPanel, darkenPanel1)

        findViewById<RecyclerView>(R.id.categoryRecylerView)
            .setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))


        // The view model comes from ViewModelProviders and survives configuration changes.
        // Toggling only on first creation keeps a rotation from flipping the drawer back closed.
        if (savedInstanceState == null) {
            binding.viewModel?.drawerExpanded!!.set(!binding.viewModel!!.drawerExpanded.get())
        }

        val filterBubble = findViewById<TextBubbleWidget>(R.id.filterBubble)
        showFilterBubble(filterBubble, PAGE_INDICATOR, NEXT_ACTIVITY)

        loopSwipeAnimation()
    }


}
