/*
 * Supplies the stock animations and Next-button wiring for tutorial screens. Every animation runs
 * on the view's ViewPropertyAnimator with an accelerate-decelerate curve. Appear effects fade
 * toward full opacity, and darken effects fade a panel from transparent to 0.6 alpha. The
 * string-based showFilterBubble turns a class name into a navigation callback and passes it to the
 * callback-based overload, which animates the bubble, sets its page indicator and installs the
 * callback.
 */
package com.tellalio.android.argus.tutorial

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.tellalio.android.argus.tutorial.widget.TextBubbleWidget
import com.tellalio.android.argus.utils.UiUtils

class DefaultTutorialDecorator : TutorialDecorator {


    companion object {
        private const val DARKEN_ANIMATION_DURATION_MS = 1000L
        private const val DARKEN_ANIMATION_ALPHA = 0.6f
        private const val APPEAR_ANIMATION_ALPHA = 1.0F
        private const val FILTER_BUBBLE_ANIMATION_DURATION_MS = 1000L
    }

    override fun showAppearAnimation(view: View, duration: Long) {
        view.animate()
            .alpha(APPEAR_ANIMATION_ALPHA)
            .setDuration(duration)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction { view.alpha = APPEAR_ANIMATION_ALPHA }
    }

    /**
     * translationYBy is relative to the current offset, so two calls on one view move it twice the
     * distance; unlike showAppearAnimation, no end action pins the final alpha.
     */
    override fun showTranslatedAppearAnimation(view: View, duration: Long, distance: Float) {
        view.animate()
            .alpha(APPEAR_ANIMATION_ALPHA)
            .translationYBy(
                distance
            )
            .setDuration(duration)
            .setInterpolator(AccelerateDecelerateInterpolator())
    }

    /**
     * The second panel may be null; the private overload skips a null panel.
     */
    override fun showDarkenAnimation(
        darkenPanel: View,
        darkenPanel1: View?
    ) {
        showDarkenAnimation(darkenPanel)
        showDarkenAnimation(darkenPanel1)
    }

    override fun showFilterBubble(
        activity: Activity,
        filterBubble: TextBubbleWidget,
        pageIndicator: String,
        nextActivityName: String
    ) {
        showFilterBubble(
            activity, filterBubble, pageIndicator
        ) {
            // An empty name ends the tutorial by closing the current screen. Any other value must
            // be a fully qualified activity class name, or Class.forName throws
            // ClassNotFoundException when Next is tapped.
            if (nextActivityName == "") {
                activity.finish()
            } else {
                val nextActivityClass = Class.forName(nextActivityName)
                val nextActivityIntent =
                    Intent(activity, nextActivityClass)
                activity.startActivity(nextActivityIntent)
                activity.finish()
            }

        }
    }

    override fun showFilterBubble(
        activity: Activity,
        filterBubble: TextBubbleWidget,
        pageIndicator: String,
        onNextClick: () -> Unit
    ) {
        // The bubble starts 43 units, converted by UiUtils.px, below its laid-out spot and slides
        // up by the same amount, so it ends at zero offset.
        val translationY = UiUtils.px(43f)
        filterBubble.translationY = translationY
        filterBubble.animate()
            .alpha(APPEAR_ANIMATION_ALPHA)
            .translationYBy(
                -translationY
            )
            .setDuration(FILTER_BUBBLE_ANIMATION_DURATION_MS)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction { filterBubble.alpha = APPEAR_ANIMATION_ALPHA }
        // A page indicator of exactly "0" hides the indicator; any other string, such as "3/7", is
        // shown as is.
        if (pageIndicator == "0") {
            filterBubble.setPageIndicatorVisibility(View.GONE)
        } else {
            filterBubble.setPageIndicatorVisibility(View.VISIBLE)
            filterBubble.setPageIndicatorText(pageIndicator)
        }
        filterBubble.setOnNextClickListener { onNextClick() }
    }

    private fun showDarkenAnimation(panel: View?) {
        showDarkenAnimation(panel, DARKEN_ANIMATION_DURATION_MS)
    }

    /**
     * Null panels are ignored. The start action shows the panel at alpha 0 just before the fade,
     * so it darkens from fully transparent to 0.6 instead of starting from its layout alpha.
     */
    override fun showDarkenAnimation(panel: View?, duration: Long) {
        if (panel != null) {
            panel.animate()
                .alpha(DARKEN_ANIMATION_ALPHA)
                .setDuration(duration)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withStartAction {
                    panel.alpha = 0f
                    panel.visibility = View.VISIBLE
                }
        }
    }
}
