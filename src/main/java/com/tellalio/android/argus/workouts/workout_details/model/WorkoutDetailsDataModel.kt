/*
 * Holds one workout as the backend sends it in JSON, and lets it pass between Android components
 * through a Parcel. Jackson fills the properties from their JSON keys, while the protected Parcel
 * constructor and writeToParcel copy the same fields in one fixed sequence. CREATOR hands each
 * incoming parcel to that constructor. Fields marked JsonIgnore, such as localId and
 * exerciseAsJson, are never read from JSON but are still carried through the parcel. Equality and
 * hashing look only at the workout category.
 */
package com.tellalio.android.argus.workouts.workout_details.model

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.api.model.AbstractAPIObject
import com.tellalio.android.argus.utils.ParcelHelper
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.io.Serializable
import java.util.ArrayList

/**
 * Unknown keys in the payload are skipped, so new backend fields do not make deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class WorkoutDetailsDataModel() : AbstractAPIObject() {

    @JsonProperty("workout_description")
    var workoutDescription: String? = null

    @JsonProperty("workout_note")
    var workoutNote: String? = null

    @JsonProperty("workout_name")
    var workoutName: String? = null

    @JsonProperty("workout_category")
    var workoutCategory: String? = null

    @JsonProperty("workout_duration")
    var workoutDuration: String? = null

    /**
     * The JsonDeserialize hint makes Jackson build an ArrayList whose elements are
     * WorkoutExercisesDataModel.
     */
    @get:JsonProperty("workout_exercises")
    @JsonDeserialize(contentAs = WorkoutExercisesDataModel::class, `as` = ArrayList::class)
    @JsonProperty("workout_exercises")
    var workoutExercises: List<WorkoutExercisesDataModel>? = null

    /**
     * Defaults to 1 when the JSON has no version key.
     */
    @JsonProperty("version")
    var version: Int = 1

    @JsonProperty("deleted")
    var isDeleted: Boolean = false

    /**
     * With no name given, the JSON key is the property name itself, minCompatibleVersion.
     */
    @JsonProperty
    var minCompatibleVersion: Int? = 0

    @JsonProperty("remoteid")
    var remoteId: String? = null

    @JsonProperty("id")
    var backendId: Long = 0

    @JsonProperty("originator_uuid")
    var originatorUUID: String? = null

    @JsonProperty("workout_uuid")
    var workoutUUID: String? = null

    @JsonProperty("deleted_on")
    var deletedON: String? = null

    @JsonProperty
    var modified: Long? = null

    @JsonProperty
    var timestamp: Long? = null

    @JsonProperty
    var created: Long? = null

    @JsonProperty("pro")
    var pro: String? = null

    @JsonProperty("server_id")
    var serverID: String? = null

    @JsonProperty("workout_series")
    var workoutSeries: String? = null

    @JsonProperty("sort_order")
    var sortOrder: String? = null

    @JsonProperty("created_on")
    var createdOn: String? = null

    @JsonProperty("workout_image")
    var workoutImage: String? = null

    @JsonProperty("updated_on")
    var updatedOn: String? = null

    @JsonProperty("workout_type")
    var workoutType: String? = null

    @JsonProperty("user_id")
    var userID: String? = null

    @JsonProperty("workout_id")
    var workoutId: String? = null

    /**
     * Defaults to true, so a payload without workout_argus counts as an argus workout.
     */
    @JsonProperty("workout_argus")
    var isWorkoutArgus: Boolean = true

    @JsonProperty("isCircuit")
    var circuit: String? = null

    @JsonProperty("workout_image_url")
    var workoutImageUrl: String? = null

    // Prefers the explicit image url and falls back to the plain image field
    val imageUrl: String?
        @JsonIgnore
        get() = workoutImageUrl ?: workoutImage

    /**
     * The local id of the model.
     */
    @JsonIgnore
    var localId: Long = 0

    /**
     * Not bound to JSON, but kept across parcelling by writeToParcel and the Parcel constructor.
     */
    @JsonIgnore
    var exerciseAsJson: String? = null

    /**
     * Per-exercise reps, sets, duration and rest, all kept as nullable strings; it nests inside
     * WorkoutJson as params.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class LegacyParams(
        @JsonProperty("reps") var reps: String?,
        @JsonProperty("sets") var sets: String?,
        @JsonProperty("duration") var duration: String?,
        @JsonProperty("rest") var rest: String?
    ) : Serializable

    /**
     * Shape of a workout JSON entry whose params use the LegacyParams layout.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class WorkoutJson(
        @field:JsonIgnore
        @JsonProperty("workout_image_url") var imageUrl: String?,
        @JsonProperty("params") var params: LegacyParams?,
        @field:JsonIgnore
        @JsonProperty("param_order") var paramOrder: String?,
    ) : Serializable

    /**
     * Two models are equal when their workoutCategory values match, both null included; every
     * other field is ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WorkoutDetailsDataModel) return false
        if (workoutCategory != other.workoutCategory) return false
        return true
    }

    /**
     * Built from the same single field as equals, so models that are equal also share a hash code;
     * a null category hashes to 0.
     */
    override fun hashCode(): Int {
        return workoutCategory?.hashCode() ?: 0
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any added, removed or reordered
     * field must change both methods together, or every later value is read from the wrong
     * position.
     */
    protected constructor(parcel: Parcel) : this() {
        remoteId = parcel.readString()
        workoutNote = parcel.readString()
        workoutName = parcel.readString()
        originatorUUID = parcel.readString()
        workoutCategory = parcel.readString()
        workoutDuration = parcel.readString()
        workoutExercises = parcel.createTypedArrayList(WorkoutExercisesDataModel.CREATOR)
        workoutUUID = parcel.readString()
        deletedON = parcel.readString()
        // Booleans travel as one byte: 1 for true, 0 for false, and any nonzero byte reads back as
        // true.
        isDeleted = parcel.readByte() != 0.toByte()
        version = parcel.readInt()
        // readValue returns whatever writeValue stored, so a null Long comes back as null instead
        // of 0.
        modified = parcel.readValue(Long::class.java.classLoader) as? Long
        timestamp = parcel.readValue(Long::class.java.classLoader) as? Long
        created = parcel.readValue(Long::class.java.classLoader) as? Long
        pro = parcel.readString()
        serverID = parcel.readString()
        workoutSeries = parcel.readString()
        sortOrder = parcel.readString()
        createdOn = parcel.readString()
        // These fields go through ParcelHelper, so each read here must use the helper method that
        // matches its write.
        workoutImage = ParcelHelper.readNullableString(parcel)
        updatedOn = parcel.readString()
        workoutType = parcel.readString()
        userID = parcel.readString()
        workoutDescription = parcel.readString()
        workoutId = parcel.readString()
        circuit = parcel.readString()
        isWorkoutArgus = parcel.readByte() != 0.toByte()
        exerciseAsJson = ParcelHelper.readNullableString(parcel)
        workoutImageUrl = ParcelHelper.readNullableString(parcel)
        localId = ParcelHelper.readNullableLong(parcel)
        backendId = ParcelHelper.readNullableLong(parcel)
        minCompatibleVersion = ParcelHelper.readNullableInteger(parcel)
    }

    /**
     * Write order is the wire format read back by the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(remoteId)
        parcel.writeString(workoutNote)
        parcel.writeString(workoutName)
        parcel.writeString(originatorUUID)
        parcel.writeString(workoutCategory)
        parcel.writeString(workoutDuration)
        parcel.writeTypedList(workoutExercises)
        parcel.writeString(workoutUUID)
        parcel.writeString(deletedON)
        // For example, isDeleted = true writes byte 1, and the constructor turns that back into
        // true.
        parcel.writeByte(if (isDeleted) 1 else 0)
        parcel.writeInt(version)
        parcel.writeValue(modified)
        parcel.writeValue(timestamp)
        parcel.writeValue(created)
        parcel.writeString(pro)
        parcel.writeString(serverID)
        parcel.writeString(workoutSeries)
        parcel.writeString(sortOrder)
        parcel.writeString(createdOn)
        ParcelHelper.writeNullable(parcel, workoutImage)
        parcel.writeString(updatedOn)
        parcel.writeString(workoutType)
        parcel.writeString(userID)
        parcel.writeString(workoutDescription)
        parcel.writeString(workoutId)
        parcel.writeString(circuit)
        parcel.writeByte(if (isWorkoutArgus) 1 else 0)
        ParcelHelper.writeNullable(parcel, exerciseAsJson)
        ParcelHelper.writeNullable(parcel, workoutImageUrl)
        // localId and backendId are non-null Longs but still use the nullable helper, matching the
        // readNullableLong calls in the constructor.
        ParcelHelper.writeNullable(parcel, localId)
        ParcelHelper.writeNullable(parcel, backendId)
        ParcelHelper.writeNullable(parcel, minCompatibleVersion)
    }

    /**
     * Returning 0 reports no special contents, such as file descriptors, in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, where Android looks for it when it recreates
         * Parcelable objects.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<WorkoutDetailsDataModel> {
            override fun createFromParcel(parcel: Parcel): WorkoutDetailsDataModel {
                return WorkoutDetailsDataModel(parcel)
            }

            // Returns an array of nulls of the requested size, for example three empty slots for
            // size 3.
            override fun newArray(size: Int): Array<WorkoutDetailsDataModel?> {
                return arrayOfNulls(size)
            }
        }
    }

}
