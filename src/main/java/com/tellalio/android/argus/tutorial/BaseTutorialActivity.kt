/*
 * Base for tutorial screens. Each animation and bubble helper passes its arguments straight to a
 * TutorialDecorator, which onCreate sets to a DefaultTutorialDecorator. That field is lateinit, so
 * these helpers must only be called after onCreate has run; earlier calls throw.
 */
package com.tellalio.android.argus.tutorial

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.tellalio.android.argus.tutorial.widget.TextBubbleWidget
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity

abstract class BaseTutorialActivity : DisposableActivity() {

    private lateinit var tutorialDecorator: TutorialDecorator

    fun showDarkenAnimation(view: View, duration: Long) {
        tutorialDecorator.showDarkenAnimation(view, duration)
    }

    fun showDarkenAnimation(darkenPanel: FrameLayout, secondDarkenPanel: FrameLayout?) {
        tutorialDecorator.showDarkenAnimation(darkenPanel, secondDarkenPanel)
    }

    fun showAppearAnimation(view: View, duration: Long) {
        tutorialDecorator.showAppearAnimation(view, duration)
    }

    fun showTranslatedAppearAnimation(view: View, duration: Long, distance: Float) {
        tutorialDecorator.showTranslatedAppearAnimation(view, duration, distance)
    }

    fun showFilterBubble(filterBubble: TextBubbleWidget, pageIndicator: String, nextActivityName: String) {
        // Also passes this activity to the decorator, along with the page indicator and the next
        // activity name.
        tutorialDecorator.showFilterBubble(this, filterBubble, pageIndicator, nextActivityName)
    }

    open fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tutorialDecorator = DefaultTutorialDecorator()
    }

    /**
     * Because super is not called, pressing Back does nothing on tutorial screens unless a
     * subclass overrides this again.
     */
    @Suppress("EmptyFunctionBlock")
    override fun onBackPressed() {
    }
}
