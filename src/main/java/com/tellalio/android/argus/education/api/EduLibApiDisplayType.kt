/*
 * Lists the display styles that a category cell can name.
 */
package com.tellalio.android.argus.education.api

enum class EduLibApiDisplayType {
    LONG_BOTTOM_TITLE, OTHER
}
