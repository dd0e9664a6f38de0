package com.tellalio.android.argus.workouts.custom_workout.helper

import androidx.recyclerview.widget.RecyclerView

/** Told when the user grabs a row's handle, so the touch helper starts dragging it. */
interface OnStartDragListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
