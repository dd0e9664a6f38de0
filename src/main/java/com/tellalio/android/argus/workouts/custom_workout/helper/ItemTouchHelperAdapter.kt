package com.tellalio.android.argus.workouts.custom_workout.helper

/** An adapter whose rows can be dragged to a new position. */
interface ItemTouchHelperAdapter {
    /** Moves the row; true when it was moved. */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
}
