/*
 * Holds one image with its id, URL and type; url and type can be reassigned.
 */
package com.tellalio.android.argus.education.api

data class EduLibApiImage(
        val id: String?,
        var url: String?,
        var type: String?
)
