package com.tellalio.android.argus.new_workoutplayer

import android.os.Looper
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.workout_plans_v2.overview.model.CircuitExerciseJson
import com.tellalio.android.argus.workout_plans_v2.overview.model.CircuitJson
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A plan's workout is prepared as the get-ready screen does it, its exercises play in order (reps moved on
 * by the user, timed ones and rests by their timers) and finishing it logs a workout check-in.
 */
@RunWith(RobolectricTestRunner::class)
class PlanWorkoutPlayerJobTest {

    private fun exercise(id: String, name: String, reps: Int?, duration: Int?) = CircuitExerciseJson().apply {
        exerciseID = id; this.name = name; this.reps = reps; this.duration = duration
    }

    @Test
    fun playsThePartsInOrderAndLogsTheWorkout() {
        val workout = WorkoutDayJson().apply {
            workoutName = "Upper Body 1"; workoutType = "plan"; workoutDuration = "600"
            circuits = mutableListOf(CircuitJson().apply {
                circuitName = "Main"; circuitType = "circuit"; sets = 2; rest = "30"
                exercises = mutableListOf(exercise("1", "Bodyweight Pushup", 10, null), exercise("5", "Jump Rope", null, 20))
            })
        }
        val start = StartWorkoutViewModel(RuntimeEnvironment.getApplication())
        start.onWorkoutSet(workout)
        start.onStartWorkout()
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (start.eventLiveData.value != null) break
            Thread.sleep(25)
        }
        val prepared = start.eventLiveData.value!!
        // Two rounds of push-ups and rope, a rest after the first round only.
        assertEquals(listOf("RepsVideoPart", "DurationVideoPart", "BreakPart", "RepsVideoPart", "DurationVideoPart"),
            prepared.parts().map { it.javaClass.simpleName })

        val model = VideoPlayerViewModel()
        model.onStartWorkout(prepared)
        var finished: CheckIn? = null
        model.workoutFinished.observeForever { finished = it.checkin }
        repeat(prepared.parts().size) { model.onNext(); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals("workout", finished!!.type)
    }
}
