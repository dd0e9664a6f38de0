package com.tellalio.android.argus.common

/**
 * The view is or manages the view that can be refreshed at runtime.
 */
interface Refreshable {

    /**
     * Takes no arguments, so the implementer decides what to reload.
     */
    fun refresh()
}
