/*
 * A workout record that Jackson maps to and from JSON and that Android can also pass through a
 * Parcel. Unknown JSON keys are skipped, and `exerciseAsJson` and `localId` are left out of JSON,
 * so they travel only through the Parcel. `writeToParcel` and the private Parcel constructor form
 * one format: both must handle the same fields in the same order with matching calls, such as
 * `writeString` with `readString`, `writeValue` with `readValue`, and `writeNullable` with the
 * matching `readNullable*` helper. Equality and hashing look only at `workoutCategory`.
 */
package com.tellalio.android.argus.workouts.workout_details.model

import android.os.Parcel
import android.os.Parcelable

import com.tellalio.android.argus.api.model.AbstractAPIObject
import com.tellalio.android.argus.utils.ParcelHelper.readNullableInteger
import com.tellalio.android.argus.utils.ParcelHelper.readNullableLong
import com.tellalio.android.argus.utils.ParcelHelper.readNullableString
import com.tellalio.android.argus.utils.ParcelHelper.writeNullable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@JsonIgnoreProperties(ignoreUnknown = true)
class WorkoutDetailsDataModelJson : AbstractAPIObject {

    /**
     * Defaults to 0 but may be null; it is parcelled last with `writeNullable` and read back with
     * `readNullableInteger`, so a null value is kept as null.
     */
    @JsonProperty
    var minCompatibleVersion: Int? = 0
    @JsonProperty("version")
    var version = 1
    @JsonProperty("workout_argus")
    var isWorkoutArgus = true
    @JsonProperty
    var remoteId: String? = null
    @JsonProperty("workout_note")
    var workoutNote: String? = null
    @JsonProperty("workout_name")
    var workoutName: String? = null
    @JsonProperty("originator_uuid")
    var originatorUUID: String? = null
    @JsonProperty("workout_category")
    var workoutCategory = ""
    @JsonProperty("workout_duration")
    var workoutDuration: String? = null
    /**
     * The deserialize annotation makes Jackson build an ArrayList of
     * `WorkoutExercisesDataModelJson` for this key, and the getter annotation writes the list
     * under the same key.
     */
    @JsonProperty("workout_exercises")
    @get:JsonProperty("workout_exercises")
    @JsonDeserialize(`as` = ArrayList::class, contentAs = WorkoutExercisesDataModelJson::class)
    var workoutExercises: List<WorkoutExercisesDataModelJson>? = null
    @JsonProperty("workout_uuid")
    var workoutUUID: String? = null
    @JsonProperty("deleted_on")
    var deletedON: String? = null
    @JsonProperty("deleted")
    var isDeleted = false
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
    @JsonProperty("workout_description")
    var workoutDescription: String? = null
    @JsonProperty("workout_id")
    var workoutId: String? = null
    @JsonProperty("isCircuit")
    var circuit: String? = null
    /**
     * Excluded from JSON in both directions, so its value is only kept by the Parcel round trip.
     */
    @JsonIgnore
    var exerciseAsJson: String? = null
    @JsonProperty("workout_image_url")
    var workoutImageUrl: String? = null
    @JsonIgnore
    var localId: Long = 0
    /**
     * Mapped to the JSON key "id", while `localId` above never appears in JSON.
     */
    @JsonProperty("id")
    var backendId: Long = 0

    /**
     * Prefers `workoutImageUrl` and falls back to `workoutImage`; for example, a null url with
     * image "a.png" gives "a.png". The getter annotation keeps this derived value out of
     * serialized JSON.
     */
    @get:JsonIgnore
    val imageUrl: String?
        get() = workoutImageUrl ?: workoutImage


    /**
     * Two instances count as equal whenever their `workoutCategory` strings match, even if every
     * other field differs.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is WorkoutDetailsDataModelJson) return false
        return workoutCategory == o.workoutCategory
    }

    /**
     * Kept consistent with `equals`, so a hash set or map holds at most one instance per category.
     */
    override fun hashCode(): Int {
        return workoutCategory.hashCode()
    }

    /**
     * The write order here is the Parcel layout, and the private constructor reads it back step
     * for step. Moving, adding or removing a line here without the same change there shifts every
     * later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.remoteId)
        dest.writeString(this.workoutNote)
        dest.writeString(this.workoutName)
        dest.writeString(this.originatorUUID)
        dest.writeString(this.workoutCategory)
        dest.writeString(this.workoutDuration)
        // A null list is written as a null marker, which `createTypedArrayList` turns back into
        // null.
        dest.writeTypedList(this.workoutExercises)
        dest.writeString(this.workoutUUID)
        dest.writeString(this.deletedON)
        // Booleans go out as a single byte, 1 or 0, and are read back as "not zero".
        dest.writeByte((if (this.isDeleted) 1 else 0).toByte())
        dest.writeInt(this.version)
        // The nullable Longs go through `writeValue` so that null survives; `readValue` returns
        // them boxed.
        dest.writeValue(this.modified)
        dest.writeValue(this.timestamp)
        dest.writeValue(this.created)
        dest.writeString(this.pro)
        dest.writeString(this.serverID)
        dest.writeString(this.workoutSeries)
        dest.writeString(this.sortOrder)
        dest.writeString(this.createdOn)
        // Fields written with `writeNullable` must be read back with the matching `readNullable*`
        // helper, not with `readString`.
        writeNullable(dest, this.workoutImage)
        dest.writeString(this.updatedOn)
        dest.writeString(this.workoutType)
        dest.writeString(this.userID)
        dest.writeString(this.workoutDescription)
        dest.writeString(this.workoutId)
        dest.writeString(this.circuit)
        dest.writeByte((if (this.isWorkoutArgus) 1 else 0).toByte())
        writeNullable(dest, this.exerciseAsJson)
        writeNullable(dest, this.workoutImageUrl)
        writeNullable(dest, this.localId)
        writeNullable(dest, this.backendId)
        writeNullable(dest, minCompatibleVersion)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads the fields in exactly the order that `writeToParcel` wrote them.
     */
    private constructor(source: Parcel) {
        this.remoteId = source.readString()
        this.workoutNote = source.readString()
        this.workoutName = source.readString()
        this.originatorUUID = source.readString()
        // `workoutCategory` is non-null, so a null string read at this position throws.
        this.workoutCategory = source.readString()!!
        this.workoutDuration = source.readString()
        this.workoutExercises = source.createTypedArrayList(WorkoutExercisesDataModelJson.CREATOR)
        this.workoutUUID = source.readString()
        this.deletedON = source.readString()
        this.isDeleted = source.readByte().toInt() != 0
        this.version = source.readInt()
        // The `as?` cast yields null both when null was written and when the value is not a Long.
        this.modified = source.readValue(Long::class.java.classLoader) as? Long
        this.timestamp = source.readValue(Long::class.java.classLoader) as? Long
        this.created = source.readValue(Long::class.java.classLoader) as? Long
        this.pro = source.readString()
        this.serverID = source.readString()
        this.workoutSeries = source.readString()
        this.sortOrder = source.readString()
        this.createdOn = source.readString()
        this.workoutImage = readNullableString(source)
        this.updatedOn = source.readString()
        this.workoutType = source.readString()
        this.userID = source.readString()
        this.workoutDescription = source.readString()
        this.workoutId = source.readString()
        this.circuit = source.readString()
        this.isWorkoutArgus = source.readByte().toInt() != 0
        this.exerciseAsJson = readNullableString(source)

        this.workoutImageUrl = readNullableString(source)
        // `localId` and `backendId` are non-null Longs, so a null returned by the helper throws
        // here.
        this.localId = readNullableLong(source)!!
        this.backendId =  readNullableLong(source)!!
        this.minCompatibleVersion =  readNullableInteger(source)
    }

    /**
     * Leaves every field at its declared default.
     */
    constructor() {}

    /**
     * Naming the companion `CREATOR` exposes it as the static `CREATOR` field that Parcelable
     * creation looks up.
     */
    companion object CREATOR : Parcelable.Creator<WorkoutDetailsDataModelJson> {
        override fun createFromParcel(parcel: Parcel): WorkoutDetailsDataModelJson {
            return WorkoutDetailsDataModelJson(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<WorkoutDetailsDataModelJson?> {
            return arrayOfNulls(size)
        }
    }
}
