/*
 * Models one series of an exercise as a DBFlow table row that can also go through a Parcel and be
 * mapped to JSON by Jackson. Identity rests on two keys: the autoincrement dbId, null until the
 * row is stored, and a random localId made per instance, which equals and hashCode fall back on.
 * The companion is the Parcelable creator and adds list helpers that keep logged series, or logged
 * ones filled for an exercise type, and total their reps.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.structure.BaseModel
import java.util.UUID

/**
 * Represents series of exercise done by user
 */
@Table(database = Storage::class)
@JsonIgnoreProperties(ignoreUnknown = true)
class LoggedSeries() : BaseModel(), Parcelable {

    /**
     *  Non-owning reference, LoggedSet holds the list of series
     */
    var loggedSetId: Long? = null

    /**
     * Made fresh for each instance, including parcel-read and copied ones, and never written to
     * the parcel, so it tells apart series that have no dbId yet.
     */
    val localId = UUID.randomUUID().toString()

    @PrimaryKey(autoincrement = true)
    @JsonProperty("series_id")
    var dbId: Long? = null

    /**
     *  Non-owning reference, LoggedSet holds the list of series
     */
    var loggedExerciseId: String? = null

    /**
     * Each value is optional; which of weight, reps and duration must be set depends on the
     * exercise type, see isFilled.
     */
    var weight: Double? = null
    var reps: Int? = null
    var duration: Int? = null
    var isLog: Boolean = false
    var notes: String? = null
    var rest: Long? = null

    /**
     * Kept out of JSON, like timestamp, but still carried through the parcel.
     */
    @JsonIgnore
    var isDraft: Boolean = false

    @JsonIgnore
    var timestamp: Long = 0

    /**
     * Reads fields in the exact order writeToParcel writes them; values written as null come back
     * null through the safe casts. loggedSetId is not read, so it stays null.
     */
    constructor(parcel: Parcel) : this() {
        dbId = parcel.readValue(Long::class.java.classLoader) as? Long
        loggedExerciseId = parcel.readString()
        weight = parcel.readValue(Double::class.java.classLoader) as? Double
        reps = parcel.readValue(Int::class.java.classLoader) as? Int
        duration = parcel.readValue(Int::class.java.classLoader) as? Int
        isLog = parcel.readByte() != 0.toByte()
        notes = parcel.readString()
        rest = parcel.readValue(Long::class.java.classLoader) as? Long
        isDraft = parcel.readByte() != 0.toByte()
        timestamp = parcel.readLong()
    }

    /**
     * Unlike the field default, log defaults to true here, so series built this way count as
     * logged unless told otherwise.
     */
    constructor(dbId: Long? = null,
                weight: Double? = null,
                reps: Int? = null,
                duration: Int? = null,
                log: Boolean = true,
                notes: String = "",
                rest: Long? = null,
                draft: Boolean = false,
                timestamp: Long = 0) : this() {
        this.dbId = dbId
        this.weight = weight
        this.reps = reps
        this.duration = duration
        isLog = log
        this.notes = notes
        this.rest = rest
        isDraft = draft
        this.timestamp = timestamp
    }

    /**
     * Copies values but not loggedExerciseId or loggedSetId, and a null notes becomes an empty
     * string; the copy gets its own localId, so it equals the source only while both share a
     * non-null dbId.
     */
    constructor(copy: LoggedSeries)
            : this(copy.dbId, copy.weight, copy.reps, copy.duration, copy.isLog,
            copy.notes ?: "", copy.rest, copy.isDraft, copy.timestamp)

    /**
     * Write order must match the parcel constructor; booleans go as one byte, 1 for true.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(dbId)
        parcel.writeString(loggedExerciseId)
        parcel.writeValue(weight)
        parcel.writeValue(reps)
        parcel.writeValue(duration)
        parcel.writeByte(if (isLog) 1 else 0)
        parcel.writeString(notes)
        parcel.writeValue(rest)
        parcel.writeByte(if (isDraft) 1 else 0)
        parcel.writeLong(timestamp)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Checks that the values required by the given exercise type are set
    fun isFilled(exerciseType: Int) =
        when (exerciseType) {
            // Type 0 needs weight and reps, 1 only reps, 2 weight and duration, 3 only duration, 4
            // only weight; any other type is never filled. A series with reps 12 and no weight is
            // filled for type 1 but not for type 0.
            0 -> weight != null && reps != null
            1 -> reps != null
            2 -> weight != null && duration != null
            3 -> duration != null
            4 -> weight != null
            else -> false
        }


    fun isFilledAndLogged(exerciseType: Int): Boolean {
        return isFilled(exerciseType) && isLog
    }

    /**
     * Equal when both have the same non-null dbId; otherwise they must have the same localId.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as LoggedSeries

        when {
            dbId != null && dbId == other.dbId -> return true
            localId != other.localId -> return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Mirrors equals by hashing dbId when set, else localId.
        return if (dbId != null) dbId.hashCode() * 31 else localId.hashCode() * 31
    }

    override fun toString(): String {
        return "LoggedSeries(localId='$localId', dbId=$dbId, loggedExerciseId=$loggedExerciseId, loggedSetId=$loggedSetId, weight=$weight, reps=$reps, duration=$duration, isLog=$isLog)"
    }

    companion object CREATOR : Parcelable.Creator<LoggedSeries> {
        override fun createFromParcel(parcel: Parcel): LoggedSeries {
            return LoggedSeries(parcel)
        }

        override fun newArray(size: Int): Array<LoggedSeries?> {
            return arrayOfNulls(size)
        }


        fun List<LoggedSeries>.justLoggeds() =
            filter { it.isLog }

        /**
         * Unlogged series are skipped and missing reps count as 0: logged reps 10, null and 8 plus
         * an unlogged 5 give 18.0.
         */
        fun List<LoggedSeries>.countReps() =
            justLoggeds().sumBy { it.reps ?: 0 }.toFloat() //ktlint-disable


        fun List<LoggedSeries>.justFilledLoggeds(exerciseType: Int) =
            filter { it.isFilledAndLogged(exerciseType) } //ktlint-disable

    }
}
