/*
 * Contract for objects that can be paused and later resumed.
 */
package com.tellalio.android.argus.utils

interface Pausable {
    fun onPause()
    fun onResume()
}
