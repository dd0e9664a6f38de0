/*
 * Holds a food detection result that Jackson reads from JSON, with each constructor parameter
 * bound by @JsonProperty to a key named in the companion object. The nullable lists and map
 * declare empty defaults. The foodLogs property wraps the nullable food_logs list so that callers
 * always get a non-null list.
 */
package com.tellalio.android.argus.foodDetection

import com.tellalio.android.argus.api.model.FoodSearchData
import com.fasterxml.jackson.annotation.JsonProperty

data class FoodLensDetectionResult(
        @JsonProperty(FOOD_LOGS_PROPERTY_NAME) private val foodLogsInternal: List<FoodSearchData>? = listOf(),
        @JsonProperty(IMAGE_CACHE_ID_PROPERTY_NAME) val imageCacheId: String?,
        @JsonProperty(TRACE_SEGMENTS_ID_PROPERTY_NAME) val traceSegments: List<Any>? = listOf(),
        @JsonProperty(NUTRITION_PROPERTY_NAME) val nutrition: HashMap<String, Any>? = hashMapOf(),
        @JsonProperty(PHOTOS_PROPERTY_NAME) val photos: List<FoodLensPhoto>? = listOf(),
        @JsonProperty(REMOTE_ID_PROPERTY_NAME) val remoteId: String,
        @JsonProperty(TIME_STAMP_PROPERTY_NAME) val timestamp: Long,
        @JsonProperty(TIME_ZONE_PROPERTY_NAME) val timezone: Long,
        @JsonProperty(TYPE_PROPERTY_NAME) val type: String
) : FoodDetectionResult {
    companion object {
        private const val NUTRITION_PROPERTY_NAME = "nutrition"
        private const val IMAGE_CACHE_ID_PROPERTY_NAME = "foodrecognition_imagecache_id"
        private const val TRACE_SEGMENTS_ID_PROPERTY_NAME = "foodrecognition_trace_segments"
        private const val PHOTOS_PROPERTY_NAME = "photos"
        private const val FOOD_LOGS_PROPERTY_NAME = "food_logs"
        private const val REMOTE_ID_PROPERTY_NAME = "remoteid"
        private const val TYPE_PROPERTY_NAME = "type"
        private const val TIME_STAMP_PROPERTY_NAME = "timestamp"
        private const val TIME_ZONE_PROPERTY_NAME = "timezone"
    }

    /**
     * When food_logs was null, this returns an empty list, so callers can iterate over it without
     * a null check.
     */
    val foodLogs: List<FoodSearchData>
        get() = foodLogsInternal ?: emptyList()
}
