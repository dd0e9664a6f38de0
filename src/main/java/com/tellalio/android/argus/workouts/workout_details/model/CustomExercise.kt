/*
 * Maps JSON keys "remoteid" and "timestamp" onto a custom exercise record, ignoring any other
 * keys. It can be passed via Java serialization.
 */
package com.tellalio.android.argus.workouts.workout_details.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class CustomExercise(
    @JsonProperty("remoteid") var remoteId: String,
    @JsonProperty("timestamp") var timestamp: Long
) : Serializable
