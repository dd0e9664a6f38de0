/*
 * Maps one entry of a detection result's photos list, reading its link from the href key.
 */
package com.tellalio.android.argus.foodDetection

import com.fasterxml.jackson.annotation.JsonProperty

data class FoodLensPhoto(
        @JsonProperty(HREF_PROPERTY_NAME) val href: String
) {
    companion object {
        private const val HREF_PROPERTY_NAME = "href"
    }
}
