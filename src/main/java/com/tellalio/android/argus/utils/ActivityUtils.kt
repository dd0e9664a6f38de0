/*
 * Extension that forwards fullscreen setup for an Activity to UiUtils.
 */
package com.tellalio.android.argus.utils

import android.app.Activity

object ActivityUtils {
    fun Activity.setupFullscreen() {
        UiUtils.setupFullscreen(this)
    }
}
