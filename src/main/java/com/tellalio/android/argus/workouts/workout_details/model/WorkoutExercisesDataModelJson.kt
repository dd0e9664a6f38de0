/*
 * Holds one workout exercise record that Jackson fills from JSON and that Android passes between
 * components as a Parcel. Jackson builds it with the no-argument constructor and skips unknown
 * keys. writeToParcel flattens a subset of the properties in a fixed order, and CREATOR rebuilds
 * the object through the Parcel constructor, which must read the same values in that order.
 * createdOn, updatedOn, deletedOn, version and minCompatibleVersion are never written, so they
 * come back null after a Parcel round trip.
 */
package com.tellalio.android.argus.workouts.workout_details.model

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.api.model.AbstractAPIObject
import com.tellalio.android.argus.utils.ParcelHelper
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.util.ArrayList

@JsonIgnoreProperties(ignoreUnknown = true)
class WorkoutExercisesDataModelJson: AbstractAPIObject {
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
    @JsonProperty("workout_exercise_json")
    var mWorkoutExerciseJson: String? = null
    @JsonProperty("exercise_id")
    var exerciseId: String = ""
    @JsonProperty("created_on")
    var createdOn: String? = null
    @JsonProperty("updated_on")
    var updatedOn: String? = null
    @JsonProperty("sort_order")
    var sortOrder: String? = null
    @JsonProperty("h_name")
    var hName: String? = null
    @JsonProperty("exercise_type")
    var exerciseType: String? = null
    @JsonProperty("exercise_remoteid")
    var exerciseRemoteId: String? = null
    /**
     * Tells Jackson to build an ArrayList whose elements are Params objects; when the key is
     * absent, the list stays empty.
     */
    @JsonDeserialize(`as` = ArrayList::class, contentAs = Params::class)
    @JsonProperty("params")
    @get:JsonProperty("params")
    var params: List<Params> = emptyList()
    @JsonProperty("custom_exercise")
    var customExercise: CustomExercise?=null
    @JsonProperty("deleted_on")
    var deletedOn: String? = null
    @JsonProperty("deleted")
    var deleted: Boolean = false
    /**
     * With no name given, the JSON key is the property name; a missing key leaves the value at 0.
     */
    @JsonProperty
    var timestamp: Long = 0
    @JsonProperty
    var version:Int?=null
    @JsonProperty("minCompatibleVersion")
    var minCompatibleVersion: Int? = null

    /**
     * Writes fifteen values that the Parcel constructor reads back by position, so any added,
     * removed or reordered write needs the same change there.
     */
    override fun writeToParcel(destination: Parcel, flags: Int) {
        ParcelHelper.writeNullable(destination, UUID)
        ParcelHelper.writeNullable(destination, workoutExerciseId)
        ParcelHelper.writeNullable(destination, serverId)
        ParcelHelper.writeNullable(destination, workoutUUID)
        ParcelHelper.writeNullable(destination, type)
        ParcelHelper.writeNullable(destination, mWorkoutExerciseJson)
        ParcelHelper.writeNullable(destination, exerciseId)
        ParcelHelper.writeNullable(destination, sortOrder)
        ParcelHelper.writeNullable(destination, hName)
        ParcelHelper.writeNullable(destination, exerciseType)
        ParcelHelper.writeNullable(destination, exerciseRemoteId)
        // Written as a typed list so the constructor can rebuild it with Params.CREATOR.
        destination.writeTypedList(params)
        ParcelHelper.writeNullable(destination, customExercise)
        ParcelHelper.writeNullable(destination, deleted)
        ParcelHelper.writeNullable(destination, timestamp)
    }

    protected constructor(source: Parcel) {
        UUID = ParcelHelper.readNullableString(source)
        workoutExerciseId = ParcelHelper.readNullableString(source)
        serverId = ParcelHelper.readNullableString(source)
        workoutUUID = ParcelHelper.readNullableString(source)
        type = ParcelHelper.readNullableString(source)
        mWorkoutExerciseJson = ParcelHelper.readNullableString(source)
        // Without a stored exercise id, the workout exercise id is used instead
        exerciseId = ParcelHelper.readNullableString(source) ?: workoutExerciseId!!
        sortOrder = ParcelHelper.readNullableString(source)
        hName = ParcelHelper.readNullableString(source)
        exerciseType = ParcelHelper.readNullableString(source)
        exerciseRemoteId = ParcelHelper.readNullableString(source)
        // writeToParcel writes the non-null params list, so this !! holds for parcels made by this
        // class.
        params = source.createTypedArrayList(Params.CREATOR)!!
        customExercise = ParcelHelper.readNullableSerializable(source)
        // A parceled custom exercise overrides the remote id read a few lines above, which is then
        // discarded.
        if(customExercise!=null)
            exerciseRemoteId = customExercise!!.remoteId
        // Both values were written as non-null, so these !! reads throw on a parcel that lacks
        // them.
        deleted = ParcelHelper.readNullableBoolean(source)!!
        timestamp = ParcelHelper.readNullableLong(source)!!
    }

    /**
     * Lets Jackson create an empty instance before it sets properties from the JSON keys.
     */
    constructor() {}

    companion object {

        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WorkoutExercisesDataModelJson> = object : Parcelable.Creator<WorkoutExercisesDataModelJson> {
            override fun createFromParcel(source: Parcel): WorkoutExercisesDataModelJson {
                return WorkoutExercisesDataModelJson(source)
            }

            override fun newArray(size: Int): Array<WorkoutExercisesDataModelJson?> {
                return arrayOfNulls(size)
            }
        }
    }


}
