/*
 * Receives a SessionEvent; instances are handed to the native register and unregister functions.
 */
package com.tellalio.android.heartrate2020

interface SessionEventCallback {
    fun onEvent(event: SessionEvent)
}
