/*
 * Turns a finished workout into an activity check-in. It records the elapsed seconds, the
 * workout's name, type and id, the start and end times, and a list of exercises. Each exercise in
 * that list carries one draft set for every time it is counted across the circuits.
 */
package com.tellalio.android.argus.new_workoutplayer.usecase

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout

class CreateVideoWorkoutCheckinUseCaseImpl : CreateVideoWorkoutCheckinUseCase {
    override fun create(workout: DailyWorkout, startTime: Long): CheckIn {
        return CheckIn("activity", "workout").apply {
            value = 0.0
            // Elapsed time in whole seconds, cut down by integer division: a start 95,500 ms ago
            // gives 95.
            val activeDuration = (System.currentTimeMillis() - startTime) / 1000
            duration = activeDuration.toDouble()
            setActiveDuration(activeDuration.toDouble())
            setProperty("workout_name", workout.workoutName())
            setProperty("isVideoWorkout", true)
            setProperty("exercises", listExercises(workout))
            setProperty("workout_class", "plan")
            setProperty("workout_type", workout.workoutType())
            setProperty("workout_id", workout.id())
            setProperty("start", startTime)
            // The end time is read from the clock again, so it can be slightly later than the time
            // used for the duration.
            setProperty("end", System.currentTimeMillis())
        }
    }

    private fun listExercises(workout: DailyWorkout): List<Any> {
        val result = arrayListOf<Any>()
        // The key is id, type and name together, so the same exercise appearing in several
        // circuits adds up to one entry.
        val exercises = mutableMapOf<Exercise, Int>()
        for (circuit in workout.circuits()) {
            for (set in 0 until circuit.sets()) {
                for (exercise in circuit.exercises()) {
                    val key = Exercise(exercise.exerciseId(), exercise.exerciseType(), exercise.exerciseName())
                    // Each exercise counts once per set of its circuit: a circuit with 3 sets that
                    // lists it once gives 3. Warmup circuits are counted too.
                    exercises[key] = exercises.getOrDefault(key, 0).inc()
                }
            }
        }
        // mutableMapOf keeps insertion order, so exercises appear in the order they first occur.
        exercises.forEach { (key, value) ->
            val exerciseObject = mutableMapOf<String, Any>(
                    "exercise_id" to key.exerciseId,
                    "exercise_name" to key.exerciseName,
                    "exercise_type" to key.exerciseType
            )

            val sets = mutableListOf<Any>()
            // One placeholder map per counted set: a count of 3 gives three draft entries.
            for (i in 0 until value) {
                sets.add(mapOf("draft" to true))
            }

            exerciseObject["sets"] = sets
            result.add(exerciseObject)
        }

        return result
    }
}
