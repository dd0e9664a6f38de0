/*
 * Declares a single refresh callback, along with an Empty implementation that ignores it.
 */
package com.tellalio.android.argus.glucose

interface OnRefreshListener {
    fun onRefreshed()

    class Empty : OnRefreshListener {
        override fun onRefreshed() {
            // default implementation
        }
    }
}
