package com.tellalio.android.argus.threading

import android.os.Handler
import android.os.Looper

/**
 * Runs the action on the main (UI) thread: at once when already there, otherwise posted to the
 * main looper.
 */
fun runOnUiThread(action: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        action()
    } else {
        Handler(Looper.getMainLooper()).post(action)
    }
}
