/*
 * Adds two-step swipe deletion to a list row. Tapping the delete view slides the swipe view left
 * by swipeMargin and shows a confirm view plus a touch mask. Confirming runs the delete, while any
 * touch on the mask closes the row again. Items given the same AtomicReference share it, so
 * opening one closes the one opened before, and close clears the reference.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import android.animation.ObjectAnimator
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.atomic.AtomicReference

/**
 * Subclasses must return their views and margin already during construction, because the animator
 * field calls swipeView and swipeMargin in its initializer.
 */
abstract class DeletableItem<VH : RecyclerView.ViewHolder, T>(
    private val currentlyOpenedViewReference: AtomicReference<ClosableView?>,
): ClosableView {
    private val animator = ObjectAnimator.ofFloat(swipeView(), "translationX", 0f, -swipeMargin())

    abstract fun swipeMargin(): Float
    abstract fun deleteView(): View
    abstract fun confirmDeleteView(): View
    abstract fun confirmDeleteMaskView(): View
    abstract fun swipeView(): View

    /**
     * Removes the row at the holder's current position from items, rebinds the whole adapter and
     * then runs deleteCallback.
     */
    fun enableSwipeAction(adapter: RecyclerView.Adapter<VH>,
                          viewHolder: RecyclerView.ViewHolder,
                          items: MutableList<T>,
                          deleteCallback: (() -> Unit)? = null) {
        setUpDeleteView()

        confirmDeleteView().setOnClickListener {
            close()
            items.removeAt(viewHolder.adapterPosition)
            adapter.notifyDataSetChanged()
            deleteCallback?.invoke()
        }
    }

    /**
     * Leaves removal to deleteCallback, which runs after the row has been closed.
     */
    fun enableSwipeAction(deleteCallback: (() -> Unit)? = null) {
        setUpDeleteView()

        confirmDeleteView().setOnClickListener {
            close()
            deleteCallback?.invoke()
        }
    }

    private fun setUpDeleteView() {
        confirmDeleteView().visibility = View.GONE

        deleteView().setOnClickListener {
            onDeleteRequested()
        }
    }

    private fun onDeleteRequested() {
        confirmDeleteView().visibility = View.VISIBLE
        closePreviouslyRequestedItem()
        animator.apply {
            duration = 200
            start()
        }
        confirmDeleteMaskView().apply {
            visibility = View.VISIBLE
            // Returning false leaves the touch unconsumed, so it still goes on to the mask's
            // normal handling after the row closes.
            setOnTouchListener { _, _ ->
                close()
                false
            }
        }
    }

    /**
     * Order matters: close on the previous item sets the reference to null, so this item must be
     * stored after that call.
     */
    private fun closePreviouslyRequestedItem() {
        currentlyOpenedViewReference.get()?.close()
        currentlyOpenedViewReference.set(this)
    }

    /**
     * Clears the shared reference even if it points at another item.
     */
    override fun close() {
        confirmDeleteMaskView().visibility = View.GONE
        animator.reverse()
        confirmDeleteView().visibility = View.GONE
        currentlyOpenedViewReference.set(null)
    }
 }
