package com.tellalio.android.argus.api.model

import com.google.gson.annotations.SerializedName

/**
 * Data class representing a FoodLens access token.
 */
data class FoodLensToken (@SerializedName("access_token") val accessToken: String)
