/*
 * Holds a shared constant for the HTML media subtype string.
 */
package com.tellalio.android.argus.api

object ApiMediaTypes {
    const val MEDIA_SUBTYPE_HTML = "html"
}
