/*
 * Holds one exercise record bound from JSON by Jackson property names and turns its description
 * list into display steps. getSteps pairs each description line with an image name built from the
 * exercise name and a letter suffix, so it relies on exerciseName and exerciseDesc, which the
 * no-argument constructor seeds. The Parcelable hooks route through CREATOR to the protected
 * Parcel constructor.
 */
package com.tellalio.android.argus.fitnessbuddy.exercise_details.model

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.api.model.AbstractAPIObject
import com.tellalio.android.argus.workoutplan.data.programs.DataExerciseStep
import com.fasterxml.jackson.annotation.JsonProperty

class ExerciseDataModel : AbstractAPIObject {

	/**
	 * Seeds a blank name and an empty description list, so getSteps on a freshly built object
	 * takes its empty branch instead of failing the non-null assertion.
	 */
	constructor() : super() {
		exerciseName = ""
		exerciseDesc = ArrayList()
	}
	@JsonProperty("id")
	var id: String? = null

	/**
	 * getSteps reads this as the prefix of every step image name.
	 */
	@JsonProperty("name")
    var exerciseName: String? = null

	@JsonProperty("description")
	var exerciseDesc: ArrayList<String>? =null

	@JsonProperty("difficulty")
	var difficulty: String? = null

	@JsonProperty("params")
	var params: ArrayList<String>? = null

	@JsonProperty("video")
	var video: String? = null

	@JsonProperty("unilateral")
	var unilateral: String? = null

	@JsonProperty("ACL_bad")
	var ACL_bad: String? = null

	@JsonProperty("Achilles_bad")
	var Achilles_bad: String? = null

	@JsonProperty("arthritis_bad")
	var arthritis_bad: String? = null

	@JsonProperty("DNA_bad")
	var DNA_bad: String? = null

	@JsonProperty("stress_fracture_bad")
	var stress_fracture_bad: String? = null

	@JsonProperty("ACL_good")
	var ACL_good: String? = null

	@JsonProperty("Achilles_good")
	var Achilles_good: String? = null

	@JsonProperty("arthritis_good")
	var arthritis_good: String? = null

	@JsonProperty("DNA_good")
	var DNA_good: String? = null

	@JsonProperty("stress_fracture_good")
	var stress_fracture_good: String? = null

	@JsonProperty("primaryMuscle")
	var primaryMuscle: String? = null

	@JsonProperty("otherMuscles")
	var otherMuscles: ArrayList<String>? = null

	@JsonProperty("trainingPrograms")
	var trainingPrograms: ArrayList<String>? = null

	@JsonProperty("if_exercise")
	var if_exercise: String? = null

	@JsonProperty("DNA")
	var DNA: String? = null

	@JsonProperty("instantabs_exercise")
	var instantabs_exercise: ArrayList<String>? = null

	@JsonProperty("instantabutt_exercise")
	var instantabutt_exercise: ArrayList<String>? = null

	@JsonProperty("pro")
	var pro: String? = null

	@JsonProperty("if_video_preload")
	var if_video_preload: String? = null

	/**
	 * The Kotlin name differs from the payload key, so Jackson binds this field only through the
	 * annotation's value.
	 */
	@JsonProperty("equipmentCategories")
    var equipmentName: ArrayList<String>? = null

	@JsonProperty("otherCategories")
	var otherCategories: ArrayList<String>? = null

	@JsonProperty("workoutGoals")
	var workoutGoals: ArrayList<String>? = null

	@JsonProperty("old_video")
	var old_video: String? = null

	@JsonProperty("synonyms")
	var synonyms: ArrayList<String>? = null

	@JsonProperty("exercise_pair")
	var exercise_pair: String? = null

	/**
	 * For name "squat" with three description lines, this yields steps 0, 1 and 2 with images
	 * squat-a.jpg, squat-b.jpg and squat-c.jpg. With no lines, it yields a single step numbered 1
	 * with an empty description and squat-a.jpg, so the returned list is never empty.
	 */
	fun getSteps(): ArrayList<DataExerciseStep> {
		val steps = ArrayList<DataExerciseStep>()

		if (this.exerciseDesc!!.size > 0){

			// image suffixes run a, b, c, ... starting at ASCII 'a'
			val asciiCharDefault = 97

			for (index in 0 until exerciseDesc!!.size){
				val i = DataExerciseStep()
				i.step = index
				i.description = exerciseDesc!![index]
				i.imageName = exerciseName + "-" + ASCIIToChar(asciiCharDefault + index) + ".jpg"

				steps.add(i)
			}

		}else{
			val i = DataExerciseStep()
			i.step = 1
			i.description = ""
			i.imageName = "$exerciseName-a.jpg"
			steps.add(i)
		}

		return steps

	}
	
	/**
	 * Converts a character code to its Char, so 98 becomes 'b'.
	 */
	fun ASCIIToChar(ascii: Int): Char {
		return ascii.toChar()
	}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    protected constructor(source: Parcel) : super(){
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ExerciseDataModel> = object : Parcelable.Creator<ExerciseDataModel> {
            override fun createFromParcel(source: Parcel): ExerciseDataModel = ExerciseDataModel(source)
            override fun newArray(size: Int): Array<ExerciseDataModel?> = arrayOfNulls(size)
        }
    }
}
