/*
 * Gson maps these values to the lowercase names active and inactive.
 */
package com.tellalio.android.argus.api.model

import com.google.gson.annotations.SerializedName

enum class AssetStatus {
    @SerializedName("active")
    ACTIVE,

    @SerializedName("inactive")
    INACTIVE
}
