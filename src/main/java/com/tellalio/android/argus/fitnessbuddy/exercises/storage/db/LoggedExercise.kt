/*
 * Represents one exercise inside a logged workout, with its sets (series), notes and default reps
 * and rest. Jackson maps it to and from JSON through the property annotations, while writeToParcel
 * and the Parcel constructor must read and write the fields in the same order. Callers mutate the
 * in-memory set list through the LoggedExerciseAccess methods, and getAndFillSeriesFromDB fills it
 * from the database only when it is empty. Equality and hashing depend on id alone.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.api.model.AbstractAPIObject
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.raizlabs.android.dbflow.sql.language.SQLite

class LoggedExercise : AbstractAPIObject, LoggedExerciseAccess {

    @JsonProperty("exercise_id")
    override var id: String = "0"
    @JsonProperty("exercise_name")
    override var name: String = ""
    @JsonIgnore
    override var imgUrl: String? = null
    @JsonProperty("exercise_type")
    override var exerciseType: String = ""
    @JsonProperty("exercise_remoteid")
    override var exercise_remoteid: String? = null
    @JsonProperty("sets")
    @JsonDeserialize(`as` = ArrayList::class, contentAs = LoggedSeries::class)
    private var series: MutableList<LoggedSeries> = ArrayList()
    @JsonIgnore
    override var type: Int = 0
    @JsonProperty("notes")
    override var notes: String = ""
    override var isLogged: Boolean = false
    // Also reported as custom when the exercise type mentions it
    override var isCustom: Boolean = false
        get() = field || exerciseType.contains(TYPE_CUSTOM, ignoreCase = true)

    @JsonIgnore
    var logTimeStamp: Long = 0

    /**
     * Queries the LoggedSeries rows whose logged_exercise_id equals id, but only when the list is
     * empty, and then replaces the list. If the database has none, each later call queries again.
     * A list obtained earlier through loggedSeries is not the replacement.
     */
    fun getAndFillSeriesFromDB(): List<LoggedSeries> {
            if (series.isEmpty()) {
                series = SQLite.select()
                        .from(LoggedSeries::class.java)
                        .where(LoggedSeries_Table.logged_exercise_id.eq(id))
                        .queryList()
            }
            return series
        }

    @JsonProperty("workout_id")
    var workoutId: Long? = null
    @JsonProperty("reps")
    override var reps: Int? = null
    @JsonProperty("rest")
    override var rest: Long? = null

    constructor() {
        series = ArrayList()
        id = "0"
        name = ""
        exerciseType = ""
        notes = ""
        isLogged = false
    }

    constructor(id: String, name: String, custom: Boolean,
                type: Int, remoteId: String? = null, exerciseType: String = "") : this() {
        this.id = id
        this.name = name
        this.isCustom = custom
        this.type = type
        this.exercise_remoteid = remoteId
        this.exerciseType = exerciseType
    }

    /**
     * Copies only the identity and type fields; series, notes, reps, rest and the log time keep
     * their defaults, and a null exerciseType becomes an empty string.
     */
    constructor(copy: LoggedExerciseAccess) : this(copy.id, copy.name,
             copy.isCustom, copy.type, copy.exercise_remoteid, copy.exerciseType ?: "") {

    }

    override fun addEmptySeries() {
        addSeries(LoggedSeries())
    }

    override fun addAndFillSeries(series: LoggedSeries) {
        // Overwrites the series' own rest and reps with this exercise's defaults, and writes null
        // when none are set.
        series.rest = rest
        series.reps = reps
        addSeries(series)
    }

    override fun addSeries(series: LoggedSeries) {
        this.series.add(series)
    }

    override fun addAllSeries(series: List<LoggedSeries>) {
        for (s in series) {
            addSeries(s)
        }
    }

    override val loggedSeries: MutableList<LoggedSeries>
        get() = series

    override fun isSeriesEmpty(): Boolean {
        return series.isEmpty()
    }

    override fun countSeries(): Int {
        return series.size
    }

    override fun removeSeries(item: LoggedSeries) {
        series.remove(item)
    }

    override fun clearSeries() {
        series.clear()
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        // isCustom is written through its getter, so an exercise that is custom only by its type
        // reads back with the field itself set to true.
        dest.writeString(imgUrl)
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(exerciseType)
        dest.writeInt(type)
        dest.writeString(exercise_remoteid)
        dest.writeString(notes)
        dest.writeByte(if (isCustom) 1.toByte() else 0.toByte())
        dest.writeByte(if (isLogged) 1.toByte() else 0.toByte())
        dest.writeTypedList(series)
        dest.writeLong(logTimeStamp)
        dest.writeValue(rest)
        dest.writeValue(reps)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * Two logged exercises with the same id are equal whatever their sets or notes, and the class
     * check means a subclass instance never equals a LoggedExercise.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (obj == null || javaClass != obj.javaClass) {
            return false
        }
        val other = obj as LoggedExercise?
        if (id != other!!.id) {
            return false
        }
        return true
    }

    override fun toString(): String {
        return name
    }


    constructor(parcel: Parcel) : this() {
        imgUrl = parcel.readString()
        // The non-null reads rely on writeToParcel having written non-null id, name, exerciseType
        // and notes; only imgUrl and exercise_remoteid may be null.
        id = parcel.readString()!!
        name = parcel.readString()!!
        exerciseType = parcel.readString()!!
        type = parcel.readInt()
        exercise_remoteid = parcel.readString()
        notes = parcel.readString()!!
        isCustom = parcel.readByte() != 0.toByte()
        isLogged = parcel.readByte() != 0.toByte()
        series = parcel.createTypedArrayList(LoggedSeries.CREATOR)!!
        logTimeStamp = parcel.readLong()
        rest = parcel.readValue(Long::class.java.classLoader) as? Long
        reps = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    companion object CREATOR : Parcelable.Creator<LoggedExercise> {
        /**
         * Matched case-insensitively as a substring of exerciseType, so a type of user custom
         * makes isCustom true.
         */
        private const val TYPE_CUSTOM = "Custom"

        override fun createFromParcel(parcel: Parcel): LoggedExercise {
            return LoggedExercise(parcel)
        }

        override fun newArray(size: Int): Array<LoggedExercise?> {
            return arrayOfNulls(size)
        }
    }
}
