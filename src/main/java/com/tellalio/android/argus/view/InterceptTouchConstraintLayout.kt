/*
 * A ConstraintLayout that lets an outside listener see touches first. Each intercept and touch
 * callback asks the listener and falls back to standard ConstraintLayout handling only when it
 * returns false. When no listener is set, a shared listener that always returns false is used, so
 * the layout acts as a plain ConstraintLayout.
 */
package com.tellalio.android.argus.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.constraintlayout.widget.ConstraintLayout

class InterceptTouchConstraintLayout(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    interface OnInterceptTouchEventListener {
        fun onInterceptTouchEvent(view: InterceptTouchConstraintLayout, ev: MotionEvent?): Boolean
        fun onTouchEvent(view: InterceptTouchConstraintLayout, event: MotionEvent?): Boolean
    }

    private class DummyInterceptTouchEventListener: OnInterceptTouchEventListener {
        override fun onInterceptTouchEvent(
            view: InterceptTouchConstraintLayout,
            ev: MotionEvent?
        ): Boolean {
            return false
        }

        override fun onTouchEvent(view: InterceptTouchConstraintLayout, event: MotionEvent?): Boolean {
            return false
        }

    }

    companion object {
        private val DUMMY_LISTENER: OnInterceptTouchEventListener = DummyInterceptTouchEventListener()
    }

    private var mInterceptTouchEventListener = DUMMY_LISTENER

    fun setOnInterceptTouchEventListener(interceptTouchEventListener: OnInterceptTouchEventListener?) {
        // Null restores the default listener instead of storing null.
        mInterceptTouchEventListener = interceptTouchEventListener ?: DUMMY_LISTENER
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // A true from the listener skips super and makes this layout take the gesture. Children
        // then get ACTION_CANCEL, and later events go to onTouchEvent.
        return mInterceptTouchEventListener.onInterceptTouchEvent(this, ev) || super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return mInterceptTouchEventListener.onTouchEvent(this, event) || super.onTouchEvent(event)
    }
}
