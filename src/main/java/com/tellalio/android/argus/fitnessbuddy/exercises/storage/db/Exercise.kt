/*
 * Maps one row of the exercises_default table, whose id is supplied rather than generated, and
 * exposes it through ExerciseAccess. Its JSON text columns are parsed with Gson on each call.
 * Equipment and secondary muscles are fetched lazily from their DAOs and kept in per-instance
 * caches. The wht and main-exclude flags and the two time codes decide the name suffix and whether
 * the exercise counts as a plan video exercise.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseAccess
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.EquipmentExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.MuscleExerciseDAO
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table

@Table(database = Storage::class, name = "exercises_default")
class Exercise : Comparable<Exercise>, ExerciseAccess {

    override fun id(): Long {

        return id
    }

    override fun remoteId(): String {
        return ""
    }

    override var isFavourite: Boolean = false
    @PrimaryKey(autoincrement = false)
    var id: Long = 0

    @Column(name = "name")
    override lateinit var name: String


    @Column(name = "premium")
    var isPremium: Boolean = false

    @Column(name = "display_name")
    var displayName: String = "display_name"

    @Column(name = "description_json")
    var descriptionJson: String? = null

    @Column(name = "primary_muscle")
    var primaryMuscle: String? = null

    @Column(name = "primary_category")
    var primaryCategory: String? = null

    @Column(name = "difficulty")
    var difficulty: String? = null

    @Column(name = "header")
    var isOldVideo: Boolean = false

    @Column(name = "video")
    var isVideo: Boolean = false

    @Column(name = "wht")
    var isWht: Boolean = false


    @Column(name = "asn")
    var isAsn: Boolean = false

    var lastLogTimestamp: Long = 0

    var logCount: Int = 0

    @Column(name = "wht_timecode")
    var whtTimeCode: String? = null

    @Column(name = "asn_timecode")
    var asnTimeCode: String? = null

    @Column(name = "main_exclude")
    var isMainExclude: Boolean = false

    @Column(name = "params_json")
    var paramsJson: String? = null

    /**
     * An empty list means the data has not been loaded yet. The select methods below use this test
     * to decide whether to query.
     */
    private var otherMusclesCache: List<Muscle> = ArrayList()

    private var equipmentCategoriesCache: List<Equipment> = ArrayList()

    fun descriptionAsList(): List<String> {

        val type = object : TypeToken<List<String>>() {

        }.type

        // The column holds a JSON array of strings, such as ["step one","step two"]; a null column
        // reads as no steps.
        return Gson().fromJson(this.descriptionJson, type) ?: emptyList()

    }

    /**
     * The list is parsed afresh on every call, and a null paramsJson yields an empty list.
     */
    fun getParamsAsList(): List<String> {

        val type = object : TypeToken<List<String>>() {

        }.type


        return Gson().fromJson(this.paramsJson, type) ?: emptyList()
    }

    fun selectEquipmentCategories(): List<Equipment> {

        // An exercise with no linked equipment gets an empty result, so it is queried again on
        // each call.
        if (equipmentCategoriesCache.isEmpty()) {
            equipmentCategoriesCache = EquipmentExerciseDAO.Default().selectEquipment(id)
        }

        return equipmentCategoriesCache
    }

    fun selectOtherMuscles(): List<Muscle> {

        // As with equipment, an empty result leaves the cache empty, and the next call queries the
        // DAO again.
        if (otherMusclesCache.isEmpty()) {
        otherMusclesCache = MuscleExerciseDAO.Default()
            .selectMuscles(id)
        }

        return otherMusclesCache
    }


    fun getNameWithModelSuffix(): String {
        // For example, with isMainExclude true and isWht false, "squat" becomes "squat_ASN", and
        // with isWht true it stays "squat". When isMainExclude is false, the name is always
        // returned unchanged.
        val suffix = if (isWht) "" else "_ASN"


        return when (isMainExclude) {
            true -> name + suffix
            false -> name
        }
    }


    /**
     * @return true if this exercise is excluded from main and contains either wht or asn timecode
     */
    fun isPlanVideoExercise(): Boolean {


        if (isMainExclude) {

            if (!whtTimeCode.isNullOrEmpty()) {
                return true
            }
            if (!asnTimeCode.isNullOrEmpty()) {
                return true
            }
        }

        return false
    }

    /**
     * Ordering is by name only, case-sensitive, so two exercises with equal names compare as 0
     * even when their ids differ.
     */
    override fun compareTo(other: Exercise): Int {

        return this.name.compareTo(other.name)
    }

    override fun toString(): String {
        return "Exercise(name='$name')"
    }


}
