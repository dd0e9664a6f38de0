/*
 * Holds one exercise record as Gson builds it from JSON. Each property is filled from the key
 * named in its SerializedName annotation, not from its Kotlin name. Keys missing from the input
 * keep the initializer shown here, so lists start empty and most scalars start null. Flag-like
 * values stay raw strings and are not converted here.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.json

import com.google.gson.annotations.SerializedName

class ExerciseJson {
    /**
     * Lists typed Any? take whatever Gson builds for untyped JSON, such as strings, Double for
     * every number, maps or nested lists, so callers must cast each element.
     */
    @SerializedName("trainingPrograms")
    var trainingPrograms: MutableList<Any?> = ArrayList()

    @SerializedName("workoutGoals")
    var workoutGoals: MutableList<Any?> = ArrayList()

    @SerializedName("otherMuscles")
    var otherMuscles: MutableList<String?> = ArrayList()

    @SerializedName("instantabs_exercise")
    var instantabsExercise: MutableList<Any?> = ArrayList()

    @SerializedName("instantabutt_exercise")
    var instantabuttExercise: MutableList<Any?> = ArrayList()

    @SerializedName("description")
    var description: MutableList<String?> = ArrayList()

    @SerializedName("equipmentCategories")
    var equipmentCategories: MutableList<String?> = ArrayList()

    @SerializedName("otherCategories")
    var otherCategories: MutableList<String?> = ArrayList()

    @SerializedName("synonyms")
    var synonyms: MutableList<Any?> = ArrayList()

    @SerializedName("params")
    var params: MutableList<String?> = ArrayList()

    /**
     * Kept as text; Gson reads a JSON number or boolean here as its string form and fails on an
     * object or array.
     */
    @SerializedName("ACL_bad")
    var aCLBad: String? = null

    @SerializedName("ACL_good")
    var aCLGood: String? = null

    @SerializedName("Achilles_bad")
    var achillesBad: String? = null

    @SerializedName("Achilles_good")
    var achillesGood: String? = null

    @SerializedName("arthritis_bad")
    var arthritisBad: String? = null

    @SerializedName("arthritis_good")
    var arthritisGood: String? = null

    @SerializedName("asn")
    var asn: String? = null

    @SerializedName("asn_time_code")
    var asnTimeCode: String? = null

    @SerializedName("DNA")
    var dNA: String? = null

    @SerializedName("DNA_bad")
    var dNABad: String? = null

    @SerializedName("DNA_good")
    var dNAGood: String? = null

    @SerializedName("difficulty")
    var difficulty: String? = null

    @SerializedName("display_name")
    var displayName: String? = null

    @SerializedName("exercise_pair")
    var exercisePair: String? = null

    /**
     * Stays 0 when the key is absent; Gson also accepts a quoted numeric string for this Long.
     */
    @SerializedName("id")
    var id: Long = 0

    @SerializedName("if_exercise")
    var ifExercise: String? = null

    @SerializedName("if_video_preload")
    var ifVideoPreload: String? = null

    /**
     * Starts non-null, but an explicit JSON null still overwrites it, because Gson sets fields
     * reflectively and bypasses Kotlin's null checks.
     */
    @SerializedName("main_exclude")
    var mainExclude: String = ""

    /**
     * Has no initializer, so if the key is absent or null, reading the property throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("name")
    lateinit var name: String

    @SerializedName("old_video")
    var oldVideo: String? = null

    @SerializedName("primaryCategory")
    var primaryCategory: String? = null

    @SerializedName("primaryMuscle")
    var primaryMuscle: String? = null

    @SerializedName("pro")
    var pro: String? = null

    @SerializedName("stress_fracture_bad")
    var stressFractureBad: String? = null

    @SerializedName("stress_fracture_good")
    var stressFractureGood: String? = null

    @SerializedName("unilateral")
    var unilateral: String? = null

    @SerializedName("video")
    var video: String? = null

    @SerializedName("wht")
    var wht: String? = null

    @SerializedName("wht_time_code")
    var whtTimeCode: String? = null
}
