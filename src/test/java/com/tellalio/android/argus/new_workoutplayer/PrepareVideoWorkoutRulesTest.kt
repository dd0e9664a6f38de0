/*
 * Runs PrepareVideoWorkoutUseCaseImpl against in-memory collaborators and checks the ordered parts
 * it builds from a workout's circuits. All schedulers are trampolines, so each prepare runs on the
 * test thread and blockingGet returns the finished VideoWorkout at once. Every test workout is a
 * proxy made of circuits from one helper, so every circuit holds the same reps exercise and timed
 * exercise. The tests check where rests are placed, where progress markers fall, what a rest lasts
 * and whether the warm-up circuit is included.
 */
package com.tellalio.android.argus.new_workoutplayer

import com.tellalio.android.argus.BaseSchedulers
import com.tellalio.android.argus.dataSource.ExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.new_workoutplayer.repository.AudioRepository
import com.tellalio.android.argus.new_workoutplayer.repository.WorkoutVideoRepository
import com.tellalio.android.argus.new_workoutplayer.usecase.DownloadFileUseCase
import com.tellalio.android.argus.new_workoutplayer.usecase.PrepareVideoWorkoutUseCaseImpl
import com.tellalio.android.argus.new_workoutplayer.usecase.ReadPlaybackUseCase
import com.tellalio.android.argus.new_workoutplayer.usecase.VideoUrlGenerateUseCase
import com.tellalio.android.argus.new_workoutplayer.model.Circuit
import com.tellalio.android.argus.new_workoutplayer.model.CircuitExerciseImpl
import com.tellalio.android.argus.new_workoutplayer.model.CircuitImpl
import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.lang.reflect.Proxy

/** How a plan's workout becomes the ordered parts the player plays. */
class PrepareVideoWorkoutRulesTest {
    /**
     * Collects the source of every download the use case asks for.
     */
    private val files = mutableListOf<String>()

    /**
     * Answers every ExerciseDAO call with a new Exercise whose display name is "exercise " plus
     * the first argument. A lookup of 5, for example, gives "exercise 5".
     */
    private val dao = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ExerciseDAO::class.java)) { _, _, args ->
        Exercise().apply { displayName = "exercise ${args!![0]}" }
    } as ExerciseDAO

    /**
     * All four schedulers run work on the calling thread, so nothing in the use case waits on a
     * thread pool or a looper.
     */
    private val schedulers = object : BaseSchedulers {
        override fun computation() = Schedulers.trampoline()
        override fun io() = Schedulers.trampoline()
        override fun single() = Schedulers.trampoline()
        override fun main() = Schedulers.trampoline()
    }

    /**
     * Each exercise gets a new temp .mp4 file. Its download URL is its display name, and its
     * playback segments are empty. The audio side maps a track name to itself and lists no audio
     * files.
     */
    private val prepare = PrepareVideoWorkoutUseCaseImpl(dao, schedulers,
        object : WorkoutVideoRepository { override fun getFileForExercise(exerciseName: String) = File.createTempFile(exerciseName, ".mp4") },
        object : DownloadFileUseCase { override fun downloadFile(source: String, file: File) { files.add(source) } },
        object : VideoUrlGenerateUseCase { override fun generateUrl(exercise: Exercise) = exercise.displayName },
        object : ReadPlaybackUseCase { override fun read(exerciseDB: Exercise) = emptyList<VideoSegment>() },
        object : AudioRepository {
            override fun getRemoteUrlForAudio(trackName: String) = trackName
            override fun getAudioFileNames() = emptyList<String>()
            override fun getFileForAudio(name: String) = File(name)
        })

    /**
     * Every circuit holds a 10-rep "Pushup" followed by a 20-second "Rope". The warm-up flag is
     * false unless it is given.
     */
    private fun circuit(type: String, sets: Int, rest: String, warmup: Boolean = false) = CircuitImpl(type, sets, rest, listOf(
        CircuitExerciseImpl(reps = 10, exerciseId = "1", exerciseName = "Pushup", exerciseType = "reps"),
        CircuitExerciseImpl(duration = 20, exerciseId = "5", exerciseName = "Rope", exerciseType = "duration")), warmup)

    /**
     * Every DailyWorkout method the proxy receives returns the given circuits in order.
     */
    private fun workout(vararg circuits: Circuit) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DailyWorkout::class.java)) { _, _, _ ->
        circuits.toList()
    } as DailyWorkout

    /**
     * The `when` is used as an expression and has no else branch. It compiles only because these
     * three types cover every Part subtype.
     */
    private fun kinds(workout: VideoWorkout) = workout.parts().map {
        when (it) { is RepsVideoPart -> "reps"; is DurationVideoPart -> "time"; is BreakPart -> "rest" }
    }

    @Test
    fun setsRestAfterEachExerciseCircuitsAfterEachRoundAndTheLastRestIsDropped() {
        // The warm-up (one round, rest "--") gives reps and time with no rest. The "set" circuit
        // (two rounds, rest 30) puts a rest after every exercise: reps, rest, time, rest, twice.
        // The last "circuit" (two rounds, rest 15) rests only between rounds: reps, time, rest,
        // reps, time. The workout's final rest is dropped, which leaves 15 parts.
        val workout = workout(circuit("circuit", 1, "--", true), circuit("set", 2, "30"), circuit("circuit", 2, "15"))
        // The true argument keeps the warm-up circuit in.
        val prepared = prepare.prepare(workout, true, emptyList()).blockingGet()
        assertEquals(listOf("reps", "time", "reps", "rest", "time", "rest", "reps", "rest", "time", "rest",
            "reps", "time", "rest", "reps", "time"), kinds(prepared))
        // Progress markers close each circuit but the warm-up, at its last part.
        assertEquals(listOf(9, 15), prepared.segmentIndexes())
        // Index 3 is the set circuit's first rest (after its first reps part at index 2). Its 30
        // comes from the circuit's rest string "30".
        assertEquals(30, (prepared.parts()[3] as BreakPart).duration)
    }

    @Test
    fun withoutWarmupTheWarmupCircuitIsLeftOut() {
        // One round of the non-warm-up circuit gives no rest between rounds, and a trailing rest
        // would be dropped anyway.
        val workout = workout(circuit("circuit", 1, "--", true), circuit("circuit", 1, "30"))
        // False here leaves the warm-up circuit out.
        val prepared = prepare.prepare(workout, false, emptyList()).blockingGet()
        assertEquals(listOf("reps", "time"), kinds(prepared))
        // The first part now comes from the non-warm-up circuit, so its warm-up flag is false.
        assertEquals(false, prepared.parts()[0].warmup)
    }
}
