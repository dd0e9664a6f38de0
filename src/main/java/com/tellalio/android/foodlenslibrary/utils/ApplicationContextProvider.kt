package com.tellalio.android.foodlenslibrary.utils

import android.content.Context
import com.tellalio.android.argus.utils.AppContextProvider

/**
 * The application context for the food lens code; null while the Application has not set it yet.
 */
object ApplicationContextProvider {
    @JvmStatic
    fun getApplicationContext(): Context? =
            try {
                AppContextProvider.getContext()
            } catch (e: IllegalStateException) {
                null
            }
}
