/*
 * One exercise entry of a workout, mapped to and from JSON by Jackson and also passed through
 * Android Parcels. The protected Parcel constructor reads fields in the exact order that
 * `writeToParcel` writes them. Most fields go through the `writeNullable`/`readNullable*` helper
 * pairs, the nested workout JSON and the custom exercise go as Serializable, and params go as a
 * typed list. The `deletedOn`, `minCompatibleVersion`, `version`, `updatedOn` and `createdOn`
 * fields are not in the Parcel, so a parcelled copy holds their defaults.
 */
package com.tellalio.android.argus.workouts.workout_details.model

import android.os.Parcel
import android.os.Parcelable

import com.tellalio.android.argus.api.model.AbstractAPIObject
import com.tellalio.android.argus.utils.ParcelHelper.readNullableBoolean
import com.tellalio.android.argus.utils.ParcelHelper.readNullableLong
import com.tellalio.android.argus.utils.ParcelHelper.readNullableSerializable
import com.tellalio.android.argus.utils.ParcelHelper.readNullableString
import com.tellalio.android.argus.utils.ParcelHelper.writeNullable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class WorkoutExercisesDataModel : AbstractAPIObject {

    @JsonProperty("deleted_on")
    var deletedOn: String? = null
    @JsonProperty("minCompatibleVersion")
    var minCompatibleVersion: Int? = null
    /**
     * Non-null and defaults to an empty string.
     */
    @JsonProperty("exercise_id")
    var exerciseId = ""
    /**
     * Jackson builds an ArrayList of `Params` for this key. The default is an empty list, so the
     * field is never null unless it is assigned null.
     */
    @JsonProperty("params")
    @get:JsonProperty("params")
    @JsonDeserialize(`as` = ArrayList::class, contentAs = Params::class)
    var params: List<Params> = emptyList()
    @JsonProperty("uuid")
    var UUID: String? = null
    @JsonProperty("workout_exercise_id")
    var workoutExerciseId: String? = null
    @JsonProperty("server_id")
    var serverId: String? = null
    @JsonProperty("workout_uuid")
    var workoutUUID: String? = null
    @JsonProperty("type")
    var type: String? = null
    /**
     * Parcelled through the Serializable overload of `writeNullable` and cast back on read.
     */
    @JsonProperty("workout_exercise_json")
    var mWorkoutExerciseJson: WorkoutDetailsDataModel.WorkoutJson? = null
    @JsonProperty("sort_order")
    var sortOrder: String? = null
    @JsonProperty("h_name")
    var hName: String? = null
    @JsonProperty("exercise_type")
    var exerciseType: String? = null
    @JsonProperty("exercise_remoteid")
    var exerciseRemoteId: String? = null
    @JsonProperty("custom_exercise")
    var customExercise: CustomExercise? = null
    @JsonProperty("deleted")
    var deleted = false
    /**
     * A non-null Long defaulting to 0, so it always has a value to write to the Parcel.
     */
    @JsonProperty
    var timestamp: Long = 0L
    @JsonProperty
    var version: Int? = null
    @JsonProperty("updated_on")
    var updatedOn: String? = null
    @JsonProperty("created_on")
    var createdOn: String? = null
    @JsonProperty("object_type")
    var objectType: String? = null

    constructor()

    /**
     * Mirrors the order of `writeToParcel`. When the stored `exerciseId` is null, it falls back to
     * `workoutExerciseId`, so null and "42" give "42"; if both are null it throws.
     */
    protected constructor(source: Parcel) {
        this.UUID = readNullableString(source)
        this.workoutExerciseId = readNullableString(source)
        this.serverId = readNullableString(source)
        this.workoutUUID = readNullableString(source)
        this.type = readNullableString(source)
        // A null written value reads back as null, because the cast is to a nullable type.
        this.mWorkoutExerciseJson = readNullableSerializable(source) as WorkoutDetailsDataModel.WorkoutJson?
        this.exerciseId = readNullableString(source) ?: workoutExerciseId!!
        this.sortOrder = readNullableString(source)
        this.hName = readNullableString(source)
        this.exerciseType = readNullableString(source)
        this.exerciseRemoteId = readNullableString(source)
        // `writeToParcel` always writes a non-null params list, so the `!!` holds for Parcels that
        // this class wrote.
        this.params = source.createTypedArrayList(Params.CREATOR)!!
        this.customExercise = readNullableSerializable(source) as CustomExercise?
        if (customExercise != null){
            exerciseRemoteId = customExercise!!.remoteId
        }
        // `deleted` and `timestamp` are written from non-null fields, so the helpers return values
        // for them here.
        this.deleted = readNullableBoolean(source)!!
        this.timestamp = readNullableLong(source)!!
        this.objectType = readNullableString(source)
    }


    /**
     * This order defines the Parcel layout for the protected constructor; any change must be made
     * in both places.
     */
    override fun writeToParcel(destination: Parcel, flags: Int) {
        writeNullable(destination, this.UUID)
        writeNullable(destination, this.workoutExerciseId)
        writeNullable(destination, this.serverId)
        writeNullable(destination, this.workoutUUID)
        writeNullable(destination, this.type)
        writeNullable(destination, this.mWorkoutExerciseJson as Serializable?)
        writeNullable(destination, this.exerciseId)
        writeNullable(destination, this.sortOrder)
        writeNullable(destination, this.hName)
        writeNullable(destination, this.exerciseType)
        writeNullable(destination, this.exerciseRemoteId)
        // `params` is written as a typed list with `Params` entries, matching
        // `createTypedArrayList(Params.CREATOR)` on read.
        destination.writeTypedList(params)
        writeNullable(destination, this.customExercise as Serializable?)
        writeNullable(destination, this.deleted)
        writeNullable(destination, this.timestamp)
        writeNullable(destination, this.objectType)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<WorkoutExercisesDataModel> = object : Parcelable.Creator<WorkoutExercisesDataModel> {
            override fun createFromParcel(source: Parcel): WorkoutExercisesDataModel {
                return WorkoutExercisesDataModel(source)
            }

            override fun newArray(size: Int): Array<WorkoutExercisesDataModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
