/*
 * Adds Fragment helpers that compare the fragment's current lifecycle state with a given state.
 */
package com.tellalio.android.argus.lifecycle

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

val Fragment.isAtLeastCreated: Boolean
    get() = isAtLeast(Lifecycle.State.CREATED)

fun Fragment.isAtLeast(state: Lifecycle.State): Boolean {
    return lifecycle.currentState.isAtLeast(state)
}
