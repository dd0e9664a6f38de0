/*
 * Fades the given toolbar in or out over 500 ms with an AlphaAnimation. At the end it sets the
 * toolbar to VISIBLE after a fade-in or GONE after a fade-out. Both show and hide return without
 * animating when the toolbar was configured not to be shown.
 */
package com.tellalio.android.argus.authentication

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.widget.Toolbar

/**
 * Shows/hides the toolbar with an alpha animation.
 */
class ToolbarAnimator(private val toolbar: Toolbar, private val showToolbar: Boolean) {

    /**
     * Starts the show animation on the toolbar, if the toolbar is to be shown
     */
    fun show() {
        if (!showToolbar) {
            return
        }

        toolbar.startAnimation(createShowAnimaton())
    }

    private fun createShowAnimaton(): Animation? {
        val fadeIn = createAlphaAnimation(0.0, 1.0, View.VISIBLE)

        return fadeIn
    }

    private fun createHidenimaton(): Animation? {
        val fadeOut = createAlphaAnimation(1.0, 0.0, View.GONE)

        return fadeOut
    }

    private fun createAlphaAnimation(from: Double, to: Double, onEndVisibility: Int): Animation? {
        val alpha = AlphaAnimation(from.toFloat(), to.toFloat())
        // Duration is in milliseconds.
        alpha.duration = 500
        alpha.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            // Visibility changes only after the fade finishes, so a fade-out plays fully before
            // GONE removes the toolbar from the layout.
            override fun onAnimationEnd(animation: Animation) {
                toolbar.visibility = onEndVisibility
            }

            override fun onAnimationRepeat(animation: Animation) {

            }

        })

        return alpha
    }

    fun hide() {
        if (!showToolbar) {
            return // With nothing shown there is nothing to hide
        }

        toolbar.startAnimation(createHidenimaton())
    }
}
