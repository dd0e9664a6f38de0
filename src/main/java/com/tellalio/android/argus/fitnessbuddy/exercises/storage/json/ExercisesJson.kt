/*
 * Models the top level of the exercises JSON: metadata strings, the list of ExerciseJson records
 * and several string-to-string lookup tables, all filled by Gson from the matching keys.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.json

import com.google.gson.annotations.SerializedName

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

class ExercisesJson {
    @SerializedName("_source")
    var source: String? = null

    @SerializedName("_created")
    var created: String? = null

    @SerializedName("exercises")
    var exercises: MutableList<ExerciseJson?> = ArrayList()

    /**
     * Declared as HashMap, so the JSON key order is lost, unlike the LinkedHashMap tables below,
     * which iterate in file order.
     */
    @SerializedName("categories")
    var categories: HashMap<String?, String?> = HashMap()

    @SerializedName("params")
    var params: LinkedHashMap<String?, String?> = LinkedHashMap()

    @SerializedName("muscles")
    var muscles: LinkedHashMap<String?, String?> = LinkedHashMap()

    @SerializedName("equipment")
    var equipment: LinkedHashMap<String?, String?> = LinkedHashMap()

    @SerializedName("difficulty")
    var difficulty: LinkedHashMap<String?, String?> = LinkedHashMap()
}
