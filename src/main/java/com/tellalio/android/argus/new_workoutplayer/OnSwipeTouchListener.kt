/*
 * onTouch feeds every event to a GestureDetector whose callbacks call the open onClick and
 * onSwipeLeft hooks, which subclasses override. The listener returns whether the detector used the
 * event.
 */
package com.tellalio.android.argus.new_workoutplayer

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Touch listener telling a tap from a swipe to the left on the video.
 */
open class OnSwipeTouchListener(context: Context) : View.OnTouchListener {

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true on down makes onTouch claim the gesture, so the later events needed to
        // detect taps and flings keep arriving.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            onClick()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Without the starting event there is no distance to measure, so the fling is ignored.
            if (e1 == null) return false
            val dx = e2.x - e1.x
            val dy = e2.y - e1.y
            // A left swipe needs a leftward, mostly horizontal move of more than 100 px at more
            // than 100 px/s. For example, dx -150, dy 40 and velocity -800 qualify, while dx -80
            // does not.
            if (dx < 0 && abs(dx) > abs(dy) && abs(dx) > SWIPE_DISTANCE && abs(velocityX) > SWIPE_VELOCITY) {
                onSwipeLeft()
                return true
            }
            return false
        }
    })

    override fun onTouch(v: View, event: MotionEvent): Boolean = detector.onTouchEvent(event)

    open fun onClick() {}

    open fun onSwipeLeft() {}

    private companion object {
        const val SWIPE_DISTANCE = 100
        const val SWIPE_VELOCITY = 100
    }
}
