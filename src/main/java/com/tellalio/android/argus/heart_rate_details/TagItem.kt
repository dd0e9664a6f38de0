/*
 * Holds a tag's text, optional color and zone flag; equality and hashing use only the text.
 */
package com.tellalio.android.argus.heart_rate_details

import androidx.annotation.ColorInt

data class TagItem(val text: String,
                   @ColorInt val color: Int? = null,
                   val isZoneTag: Boolean = false) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TagItem

        // Color and isZoneTag are ignored, so same-text tags collapse in sets.
        if (text != other.text) return false

        return true
    }

    override fun hashCode(): Int {
        return text.hashCode()
    }
}
