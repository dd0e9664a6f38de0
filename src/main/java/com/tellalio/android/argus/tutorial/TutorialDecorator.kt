/*
 * Declares the tutorial display operations. The first bubble overload runs a callback when Next is
 * pressed, and the second takes the next page as a class-name string. The animation methods take a
 * duration.
 */
package com.tellalio.android.argus.tutorial

import android.app.Activity
import android.view.View
import com.tellalio.android.argus.tutorial.widget.TextBubbleWidget

interface TutorialDecorator {
    fun showFilterBubble(activity: Activity,
                         filterBubble: TextBubbleWidget,
                         pageIndicator: String,
                         onNextClick: () -> Unit)
    fun showFilterBubble(activity: Activity,
                         filterBubble: TextBubbleWidget,
                         pageIndicator: String,
                         nextActivityName: String)
    fun showDarkenAnimation(panel: View?, duration: Long)
    /**
     * Unlike the other overloads, this one takes no duration, and its second panel may be null.
     */
    fun showDarkenAnimation(darkenPanel: View, darkenPanel1: View?)
    fun showAppearAnimation(view: View,  duration: Long)
    fun showTranslatedAppearAnimation(view: View, duration: Long, distance: Float)
}
