/*
 * Holds one exercise entry of a workout log. Jackson maps it to and from snake_case JSON keys, and
 * Android passes it between components as a Parcelable. Jackson builds instances through the
 * annotated constructor. The Parcel constructor and writeToParcel move the same fields in one
 * fixed sequence through ParcelHelper. CREATOR in the companion is what Android uses to rebuild an
 * instance from a Parcel.
 */
package com.tellalio.android.argus.model

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.api.model.AbstractAPIObject
import com.tellalio.android.argus.utils.ParcelHelper
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are skipped instead of failing deserialization, so extra server fields don't
 * break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class WorkoutLogModel : AbstractAPIObject {

    @JsonProperty(value = "exercise_params")
    var params : String = ""

    @JsonProperty(value = "exercise_name")
    var name: String = ""

    @JsonProperty(value = "type")
    var type: String = ""

    @JsonProperty(value = "custom_exercise_uuid")
    var exercise_uuid: String = ""


    @JsonProperty(value = "exercise_id")
    var exerciseId: String = "0"

    @JsonProperty(value = "values")
    var values: String = ""

    @JsonProperty(value = "notes")
    var notes: String = ""

    @JsonProperty(value = "exercise_type")
    var exerciseType: String = ""

    /**
     * Nullable, unlike most string fields here, and its JSON key is remoteid with no underscore.
     */
    @JsonProperty(value = "remoteid")
    var remoteId: String? = null

    @JsonProperty(value = "user_id")
    var userId: Int? = null

    @JsonProperty(value = "workout_log_uuid")
    var workoutLogUUID : String? = null

    @JsonProperty(value = "timestamp")
    var exerciseTimestamp: Long = 0

    // Read order must match the write order in writeToParcel
    protected constructor(source: Parcel) : super() {
        // Thirteen slots are read in all: remoteId is read here and again after exerciseId, so the
        // second read sets its final value.
        remoteId = ParcelHelper.readNullableString(source)
        params = ParcelHelper.readNullableString(source)
        name = ParcelHelper.readNullableString(source)
        type = ParcelHelper.readNullableString(source)
        exercise_uuid = ParcelHelper.readNullableString(source)
        exerciseId = ParcelHelper.readNullableString(source)
        remoteId = ParcelHelper.readNullableString(source)
        values = ParcelHelper.readNullableString(source)
        // userId uses the integer reader and exerciseTimestamp the long reader; each typed read
        // must line up with the matching typed write, or every later slot shifts.
        userId = ParcelHelper.readNullableInteger(source)
        workoutLogUUID = ParcelHelper.readNullableString(source)
        notes = ParcelHelper.readNullableString(source)
        exerciseType = ParcelHelper.readNullableString(source)
        exerciseTimestamp = ParcelHelper.readNullableLong(source)
    }

    /**
     * Writes the same thirteen slots in the order the Parcel constructor reads them, so a new
     * field must go at the same position in both methods.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        ParcelHelper.writeNullable(parcel, remoteId)
        ParcelHelper.writeNullable(parcel, params)
        ParcelHelper.writeNullable(parcel, name)
        ParcelHelper.writeNullable(parcel, type)
        ParcelHelper.writeNullable(parcel, exercise_uuid)
        ParcelHelper.writeNullable(parcel, exerciseId)
        // remoteId is written a second time to fill the seventh slot the reader expects.
        ParcelHelper.writeNullable(parcel, remoteId)
        ParcelHelper.writeNullable(parcel, values)
        ParcelHelper.writeNullable(parcel, userId)
        ParcelHelper.writeNullable(parcel, workoutLogUUID)
        ParcelHelper.writeNullable(parcel, notes)
        ParcelHelper.writeNullable(parcel, exerciseType)
        ParcelHelper.writeNullable(parcel, exerciseTimestamp)

    }

    /**
     * Jackson matches each argument by its JSON key, so the parameter order has no bearing on
     * binding.
     */
    @JsonCreator
    constructor(
        @JsonProperty(value = "remoteid") remoteId: String,
        @JsonProperty(value = "exercise_params") params: String,
        @JsonProperty(value = "exercise_name") name: String,
        @JsonProperty(value = "type") type: String,
        @JsonProperty(value = "custom_exercise_uuid") exercise_uuid: String,
        @JsonProperty(value = "exercise_id") exerciseId: String,
        @JsonProperty(value = "values") values: String,
        @JsonProperty(value = "user_id") userId: Int?,
        @JsonProperty(value = "workout_log_uuid") workoutLogUUID : String,
        @JsonProperty(value = "notes") notes: String,
        @JsonProperty(value = "exercise_type") exerciseType: String,
        @JsonProperty(value = "timestamp") exerciseTimestamp: Long
    ) : super() {
        this.remoteId = remoteId
        this.params = params
        this.name = name
        this.type = type
        this.exercise_uuid = exercise_uuid
        this.exerciseId = exerciseId
        this.values = values
        this.userId = userId
        this.workoutLogUUID = workoutLogUUID
        this.notes = notes
        this.exerciseType = exerciseType
        this.exerciseTimestamp = exerciseTimestamp
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<WorkoutLogModel> = object : Parcelable.Creator<WorkoutLogModel> {
            override fun createFromParcel(source: Parcel): WorkoutLogModel {
                return WorkoutLogModel(source)
            }

            // Returns an array of nulls for the framework to fill when unparceling arrays.
            override fun newArray(size: Int): Array<WorkoutLogModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
