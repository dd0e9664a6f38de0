/*
 * Holds one day's workout, parsed by Jackson from snake_case JSON and exposed through
 * DailyWorkout. Most JSON fields are nullable, and the interface methods turn null into 0, "0" or
 * placeholder text, so callers always get non-null values. The day also travels between Android
 * components as a Parcelable. Its Parcel constructor must read the fields in the exact order that
 * writeToParcel writes them, with circuits parceled as CircuitJson objects and tags as a string
 * list.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.model

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.new_workoutplayer.model.Circuit
import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout
import com.tellalio.android.argus.utils.ParcelHelper
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class WorkoutDayJson() : DailyWorkout, Serializable, Parcelable {

    /**
     * This is kept out of the JSON and only supplies the fallback when the parcel holds a null
     * category.
     */
    @JsonIgnore
    private val defaultWorkoutCategory = ""
    @JsonProperty("workout_category")
    var workoutCategory = ""

    @JsonProperty("circuits")
    var circuits : MutableList<CircuitJson> = ArrayList()

    @JsonProperty("workout_tags")
    var tags: MutableList<String> = ArrayList()

    @JsonProperty("workout_id")
    var id: String? = null

    @JsonProperty("workout_name")
    var workoutName: String? = null

    @JsonProperty("day_number")
    var dayNumber: Int? = null

    @JsonProperty("week_number")
    var weekNumber: Int? = null

    /**
     * The value defaults to false when the key is absent and is parceled as a single byte.
     */
    @JsonProperty("completed")
    var completed: Boolean = false

    /**
     * The duration is kept as text. duration() parses it to an Int, and workoutDuration() returns
     * it as a string.
     */
    @JsonProperty("workout_duration")
    var workoutDuration: String? = null

    @JsonProperty("workout_type")
    var workoutType: String? = null

    @JsonProperty("workout_calories")
    var calories: Int? = null

    // ================= Model Interface Methods =====================

    override fun circuits(): List<Circuit> {
        return circuits
    }

    /**
     * For example, "45" gives 45 and null gives 0, but text that is not a plain decimal integer,
     * such as "45 min", throws NumberFormatException from toInt().
     */
    override fun duration(): Int {
        return if (workoutDuration == null) 0 else workoutDuration!!.toInt()
    }

    override fun id(): String {
        // A placeholder string replaces a null id, so the non-null return type holds.
        return if (id == null) "missing_id!" else id!!
    }

    override fun workoutName(): String {
        return if (workoutName == null) "Missing workout name!" else workoutName!!
    }

    override fun dayNumber(): Int {
        return if (dayNumber == null) 0 else dayNumber!!
    }

    override fun weekNumber(): Int {
        return if (weekNumber == null) 0 else weekNumber!!
    }

    override fun workoutCategory(): String {
        return workoutCategory
    }

    /**
     * A null duration gives "0" here, which matches the 0 that duration() returns for the same
     * case.
     */
    override fun workoutDuration(): String {
        return if (workoutDuration == null) "0" else workoutDuration!!
    }

    override fun workoutType(): String {
        return if (workoutType == null) "missing workout type!" else workoutType!!
    }

    override fun calories(): Int {
        return if (calories == null) 0 else calories!!
    }

    /**
     * This returns the backing list itself, so any change a caller makes to it also changes this
     * day's tags.
     */
    override fun tags(): MutableList<String> {
        return tags
    }

    /**
     * Each field starts on a new line for readable log output, and the nested circuits print
     * through their own toString.
     */
    override fun toString(): String {
        return "\nWorkoutDayJson(id=$id, " +
                "\nworkoutName=$workoutName, " +
                "\ndayNumber=$dayNumber, " +
                "\nweekNumber=$weekNumber, " +
                "\ncompleted=$completed, " +
                "\nworkoutCategory='$workoutCategory', " +
                "\nworkoutDuration=$workoutDuration, " +
                "\nworkoutType=$workoutType, " +
                "\ncircuits=$circuits, " +
                "\ncalories=$calories, " +
                "\ntags=$tags)"
    }

    // ================ Parcelable Stuff =========================

    constructor(parcel: Parcel) : this() {
        // Each read mirrors a write in writeToParcel at the same position. Changing the order on
        // only one side would assign values to the wrong fields.
        id = parcel.readString()
        workoutName = parcel.readString()
        // readValue returns a boxed Int or null, so a missing day or week number stays null after
        // unparceling.
        dayNumber = parcel.readValue(Int::class.java.classLoader) as? Int
        weekNumber = parcel.readValue(Int::class.java.classLoader) as? Int
        // The flag is written as 1 or 0, so any nonzero byte reads as true.
        completed = parcel.readByte() != 0.toByte()
        workoutCategory = parcel.readString() ?: defaultWorkoutCategory
        workoutDuration = parcel.readString()
        workoutType = parcel.readString()
        // A null list from the helper becomes an empty list, so circuits is never null.
        circuits = ParcelHelper.readParcelableList<CircuitJson>(parcel, CircuitJson::class.java.classLoader)?.toMutableList() ?: ArrayList()
        calories = parcel.readValue(Int::class.java.classLoader) as? Int
        // Tags come last because writeToParcel writes them last.
        tags = ParcelHelper.readStringList(parcel)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(workoutName)
        parcel.writeValue(dayNumber)
        parcel.writeValue(weekNumber)
        // Parcel has no boolean writer used here, so the flag goes out as one byte: 1 for true and
        // 0 for false.
        parcel.writeByte(if (completed) 1 else 0)
        parcel.writeString(workoutCategory)
        parcel.writeString(workoutDuration)
        parcel.writeString(workoutType)
        ParcelHelper.writeParcelableList(parcel, circuits, flags)
        parcel.writeValue(calories)
        ParcelHelper.writeStringList(parcel, tags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WorkoutDayJson> {
        override fun createFromParcel(parcel: Parcel): WorkoutDayJson {
            return WorkoutDayJson(parcel)
        }

        override fun newArray(size: Int): Array<WorkoutDayJson?> {
            return arrayOfNulls(size)
        }
    }
}
