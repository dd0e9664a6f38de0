/*
 * Shows one page of the logging tutorial. onCreate inflates the data-bound layout, gives one
 * LoggingViewModel to both the binding and its logView, and attaches this activity as that model's
 * LoggingView. It then calls inherited helpers for the bottom drawer, the two darkening panels and
 * the page bubble. While the activity is resumed, an Rx interval scrolls the category list.
 * onResume starts that interval and onPause disposes it, so each resume creates a new
 * subscription.
 */
package com.tellalio.android.argus.tutorial

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.ActivityTutorialLogBinding
import com.tellalio.android.argus.tutorial.widget.TextBubbleWidget
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.LoggingView
import com.tellalio.android.argus.v3logger.LoggingViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class LoggingTutorialActivity : BaseLogActivity(), LoggingView {
    companion object {
        /**
         * Text handed to the bubble as this page's position.
         */
        private const val PAGE_INDICATOR = "3/7"
        /**
         * With a 20 px step every 100 ms, the list moves about 200 px per second.
         */
        private const val HORIZONTAL_PICKER_ANIMATION_PERIOD_MS = 100L
        private const val HORIZONTAL_PICKER_ANIMATION_DISTANCE = 20

        /**
         * Class name, not a Class, because showFilterBubble takes the next page as a String.
         */
        private val NEXT_ACTIVITY = SaveLogTutorialActivity::class.java.name

        fun start(context: Context) {
            context.startActivity(Intent(context, LoggingTutorialActivity::class.java))
        }
    }

    private lateinit var binding: ActivityTutorialLogBinding
    /**
     * Holds the running scroll subscription from onResume until onPause disposes it.
     */
    private var scrollDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_tutorial_log)
        val viewModel = ViewModelProviders.of(this).get(LoggingViewModel::class.java)
        binding.viewModel = viewModel
        binding.logView.viewModel = viewModel
        viewModel.attachView(this)
        setupBottomDrawer(viewModel, false)
        showDarkenAnimation(findViewById<FrameLayout>(R.id.darkenPanel), findViewById<FrameLayout>(R.id.darkenPanel1))
        showFilterBubble(findViewById<TextBubbleWidget>(R.id.filterBubble), PAGE_INDICATOR, NEXT_ACTIVITY)
    }

    override fun onResume() {
        // This replaces the field on every resume without disposing the old value, so it relies on
        // onPause having already disposed it.
        loopHorizontalPickerAnimation()
        super.onResume()
    }

    /** Scrolls the category picker back and forth, reversing direction at either end. */
    private fun loopHorizontalPickerAnimation() {
        // This captured local is shared across ticks. Its sign is the current direction, and
        // doOnNext writes back each flip.
        var pixelDistance = HORIZONTAL_PICKER_ANIMATION_DISTANCE
        // Trace: the value starts at 20. When canScrollHorizontally(20) becomes false at the right
        // end, the value turns to -20 and the list scrolls left. At the left end it flips back to
        // 20. observeOn moves each tick onto the main thread before any view is touched, and
        // errors go to logOnError.
        scrollDisposable = Observable.interval(HORIZONTAL_PICKER_ANIMATION_PERIOD_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map { pixelDistance }
                .map { if (!findViewById<RecyclerView>(R.id.categoryRecylerView).canScrollHorizontally(it)) -it else it }
                .doOnNext { pixelDistance = it }
                .subscribe({ findViewById<RecyclerView>(R.id.categoryRecylerView).scrollBy(it, 0) }, logOnError)
    }

    override fun onPause() {
        // Stops the ticks so the list does not scroll while the page is paused.
        scrollDisposable?.dispose()
        super.onPause()
    }
}
