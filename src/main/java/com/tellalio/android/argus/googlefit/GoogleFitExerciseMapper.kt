/*
 * Contract pairing a check of whether a NamedExerciseWithSeries can be mapped with mapping it to a
 * String.
 */
package com.tellalio.android.argus.googlefit

import com.tellalio.android.argus.fitnessbuddy.exercises.NamedExerciseWithSeries

interface GoogleFitExerciseMapper {
	fun canBeMapped(exercise: NamedExerciseWithSeries): Boolean
	fun map(exercise: NamedExerciseWithSeries): String

	companion object {
		const val EMPTY_RESULT = ""
	}
}
