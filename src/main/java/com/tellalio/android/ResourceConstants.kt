/*
 * Exposes the production URL's string resource id as a Java static field.
 */
package com.tellalio.android

import com.tellalio.android.argus.R

object ResourceConstants {
    @JvmField
    val PRODUCTION_URL = R.string.PRODUCTION_URL
}
