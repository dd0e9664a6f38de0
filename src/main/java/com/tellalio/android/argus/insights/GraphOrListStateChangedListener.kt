package com.tellalio.android.argus.insights

/**
 * Notified with the new graph-or-list state, which may be null.
 */
interface GraphOrListStateChangedListener {
    fun onGraphOrListStateChanged(newState: GraphOrListState?)
}
