/*
 * Holds one custom exercise exchanged as JSON through Jackson, with unknown keys ignored and most
 * fields mapped to exercise_-prefixed keys. favourite and primaryKey are excluded from JSON, while
 * timestamp, id and type use their own property names. Through ExerciseAccess it reports favourite
 * status and remoteId, and it returns primaryKey as its id rather than the id field.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.model

import com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseAccess
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class CustomExercise : Serializable, ExerciseAccess {
    @JsonProperty("exercise_name")
    override var name: String = ""

    @JsonProperty("exercise_description")
    var description: String? = null

    @JsonProperty("exercise_params")
    var params: String? = ""

    @JsonProperty("exercise_image_url")
    var imgUrl: String? = null

    @JsonProperty("exercise_image_timestamp")
    var imageTimestamp: Long? = null

    var timestamp: Long = 0

    @JsonIgnore
    var favourite: Boolean = false

    @JsonProperty("remoteid")
    var remoteId: String = ""

    @JsonProperty("version")
    var version: Int? = 1

    @JsonIgnore
    var primaryKey: Long = 0

    var id: Long = 0

    var type: String = "custom_exercise"

    override val isFavourite get() = favourite

    override fun id() = primaryKey

    override fun remoteId() = remoteId
}
