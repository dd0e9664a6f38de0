/*
 * Supplies the parsed exercises tree; Default opens a fixed bundled asset and lets Gson map it
 * onto ExercisesJson in one pass.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.json

import android.content.res.AssetManager

import com.google.gson.Gson
import com.google.gson.stream.JsonReader

import java.io.IOException
import java.io.InputStreamReader

interface ExercisesJsonSource {
    @Throws(IOException::class)
    fun getJson(): ExercisesJson

    class Default(private val assets: AssetManager) : ExercisesJsonSource {

        @Throws(IOException::class)
        override fun getJson(): ExercisesJson {
            val stream = assets.open("ExerciseList_v1_20.json")
            // InputStreamReader without a charset decodes with the platform default charset.
            val reader = JsonReader(InputStreamReader(stream))
            // use closes the JsonReader, and with it the underlying reader and asset stream, even
            // when parsing throws.
            return reader.use { Gson().fromJson<ExercisesJson>(it, ExercisesJson::class.java) }
        }
    }
}
