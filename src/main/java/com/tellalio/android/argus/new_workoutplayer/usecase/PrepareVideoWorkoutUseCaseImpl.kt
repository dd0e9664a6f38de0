/*
 * Builds a playable video workout away from the main thread. It walks the workout's circuits set
 * by set, downloads any missing exercise videos, and turns each exercise into a timed or a counted
 * video part, with rest breaks between them. Missing music tracks are downloaded at the end. All
 * parts go into one list that the helper methods share. The index of each non-warmup circuit's
 * last part is kept as a progress mark. The work runs on the io scheduler and its result is
 * observed on main.
 */
package com.tellalio.android.argus.new_workoutplayer.usecase

import com.tellalio.android.argus.BaseSchedulers
import com.tellalio.android.argus.dataSource.ExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.new_workoutplayer.BreakPart
import com.tellalio.android.argus.new_workoutplayer.DurationVideoPart
import com.tellalio.android.argus.new_workoutplayer.Part
import com.tellalio.android.argus.new_workoutplayer.RepsVideoPart
import com.tellalio.android.argus.new_workoutplayer.VideoWorkout
import com.tellalio.android.argus.new_workoutplayer.VideoWorkoutImpl
import com.tellalio.android.argus.new_workoutplayer.model.Circuit
import com.tellalio.android.argus.new_workoutplayer.model.CircuitExercise
import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout
import com.tellalio.android.argus.new_workoutplayer.repository.AudioRepository
import com.tellalio.android.argus.new_workoutplayer.repository.WorkoutVideoRepository
import io.reactivex.Single
import java.io.File

class PrepareVideoWorkoutUseCaseImpl(
        private val dao: ExerciseDAO,
        private val schedulers: BaseSchedulers,
        private val videoRepository: WorkoutVideoRepository,
        private val downloadFileUseCase: DownloadFileUseCase,
        private val generateUseCase: VideoUrlGenerateUseCase,
        private val readPlaybackUseCase: ReadPlaybackUseCase,
        private val audioRepository: AudioRepository
) : PrepareVideoWorkoutUseCase {
    /**
     * A rest value equal to this means no break part is added.
     */
    private val NO_REST: String = "--"

    override fun prepare(workout: DailyWorkout, warmup: Boolean, audioTrackNames: List<String>): Single<VideoWorkout> {
        // fromCallable puts off all the work, downloads included, until something subscribes; any
        // exception becomes the Single's error.
        return Single.fromCallable<VideoWorkout> { createWorkout(workout, warmup, audioTrackNames) }
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.main())
    }

    private fun createWorkout(workout: DailyWorkout, warmup: Boolean, audioTrackNames: List<String>): VideoWorkout {
        val parts = mutableListOf<Part>()
        val progressPart = mutableListOf<Int>()
        var workoutCycles = workout.circuits()
        if (!warmup) {
            // Warmup circuits are dropped entirely, so they produce neither parts nor progress
            // marks.
            workoutCycles = workoutCycles.filterNot { circuit -> circuit.warmup() }
        }
        for (circuit in workoutCycles) {
            for (set in 0 until circuit.sets()) {
                for (exercise in circuit.exercises()) {
                    // An exercise with no local file location gets no part, but the break logic
                    // below still runs for it.
                    val toFile = videoRepository.getFileForExercise(exercise.exerciseName())
                    if (toFile != null) {
                        val exerciseDb = dao.selectById(exercise.exerciseId().toLong())
                        setupExercise(exerciseDb, toFile, exercise, parts, circuit)
                    }
                    // A "set" circuit rests after every exercise; a "circuit" circuit rests once
                    // after each full round of its exercises.
                    if (circuit.type() == "set") {
                        addBreak(circuit, parts)
                    }
                }
                if (circuit.type() == "circuit") {
                    addBreak(circuit, parts)
                }
            }
            if (!circuit.warmup()) {
                // Records the index of this circuit's last part. If the circuit added no part,
                // this repeats the previous index, or gives -1 when parts is empty.
                progressPart.add(parts.size-1)
            }
        }
        // Tracks are fetched after all the videos, still on the io thread; a failed download
        // leaves the file missing.
        setupAudio(audioTrackNames)
        //remove lasts break part
        return if (parts.lastOrNull() is BreakPart) {
            VideoWorkoutImpl(30, parts.dropLast(1), progressPart, workout)
        } else {
            VideoWorkoutImpl(30, parts, progressPart, workout)
        }
    }

    private fun setupAudio(audioTrackNames: List<String>) {
        for (name in audioTrackNames) {
            val file = audioRepository.getFileForAudio(name)
            // Downloads only when the file is absent; since a failed download deletes the file,
            // the next prepare tries again.
            if (!file.exists()) {
                downloadFileUseCase.downloadFile(audioRepository.getRemoteUrlForAudio(name), file)
            }
        }
    }

    private fun setupExercise(exerciseDb: Exercise?, toFile: File, exercise: CircuitExercise, parts: MutableList<Part>, circuit: Circuit) {
        // An exercise that is not in the local database gets neither a download nor a part.
        if (exerciseDb != null) {
            val url = generateUseCase.generateUrl(exerciseDb)
            // The URL is generated even when the file already exists.
            if (!toFile.exists()) {
                downloadFileUseCase.downloadFile(url, toFile)
            }

            addExerciseType(exercise, toFile, exerciseDb, parts, circuit)
        }
    }

    private fun addBreak(circuit: Circuit, parts: MutableList<Part>) {
        val durationSeconds = circuit.rest()
        // The rest value is text holding whole seconds: "30" adds BreakPart(30).
        if (durationSeconds != NO_REST) {
            parts.add(BreakPart(durationSeconds!!.toInt()))
        }
    }

    private fun addExerciseType(exercise: CircuitExercise, toFile: File, exerciseDb: Exercise, parts: MutableList<Part>, circuit: Circuit) {
        // Duration wins when both duration and reps are set; with neither, no part is added,
        // though breaks still are.
        if (exercise.duration() != null) {
            parts.add(createDurationVideoPart(toFile, exerciseDb, exercise, circuit))
        } else if (exercise.reps() != null) {
            parts.add(createRepsVideoPart(toFile, exerciseDb, exercise, circuit))
        }
    }

    /**
     * reps was already checked for null in addExerciseType; reading the playback segments may
     * throw IOException, which fails the Single.
     */
    private fun createRepsVideoPart(toFile: File, exerciseDb: Exercise, exercise: CircuitExercise, circuit: Circuit): RepsVideoPart {
        return exercise
                .reps()
                .let { reps ->
                    RepsVideoPart(
                            toFile.absolutePath,
                            exerciseDb.displayName,
                            reps!!,
                            circuit.warmup(),
                            readPlaybackUseCase.read(exerciseDb)
                    )
                }
    }

    /**
     * duration was already checked for null in addExerciseType; reading the playback segments may
     * throw IOException, which fails the Single.
     */
    private fun createDurationVideoPart(toFile: File, exerciseDb: Exercise, exercise: CircuitExercise, circuit: Circuit): DurationVideoPart {
        return exercise
                .duration()
                .let { duration ->
                    DurationVideoPart(
                            toFile.absolutePath,
                            exerciseDb.displayName,
                            duration!!,
                            circuit.warmup(),
                            readPlaybackUseCase.read(exerciseDb)
                    )
                }
    }
}
