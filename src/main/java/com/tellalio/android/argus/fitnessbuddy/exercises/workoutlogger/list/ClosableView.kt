/*
 * Lets the adapter close whichever swipe row is currently open.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

interface ClosableView {
    fun close()
}
