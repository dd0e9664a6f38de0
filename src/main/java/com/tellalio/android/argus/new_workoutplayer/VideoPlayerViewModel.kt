/*
 * Drives a video workout player: showCurrentVideo binds the part at currentExerciseIndex to
 * observable fields, and for timed parts and rests it starts a per-second countdown that calls
 * onNext at zero. onNext advances the index until it equals the part count, and then
 * onFinishPlayback builds a check-in, logs a completion event and posts it through
 * workoutFinished. Two CompositeDisposables hold the timers: one for the whole workout and music
 * loads, one for the current part, so advancing clears only the part timer. onStartWorkout or
 * onResumeWorkout must run first, because data is lateinit.
 */
package com.tellalio.android.argus.new_workoutplayer

import android.content.res.AssetManager
import android.util.Log

import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter
import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.localization.LocaleService
import com.tellalio.android.argus.localization.LocaleServiceImpl
import com.tellalio.android.argus.new_workoutplayer.model.VideoInfo
import com.tellalio.android.argus.new_workoutplayer.repository.AudioRepository
import com.tellalio.android.argus.new_workoutplayer.repository.AudioRepositoryImpl
import com.tellalio.android.argus.new_workoutplayer.usecase.CreateVideoWorkoutCheckinUseCase
import com.tellalio.android.argus.new_workoutplayer.usecase.CreateVideoWorkoutCheckinUseCaseImpl
import com.tellalio.android.argus.new_workoutplayer.usecase.DownloadFileUseCaseImpl
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Common
import com.tellalio.android.argus.utils.logOnError

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.util.concurrent.TimeUnit

class VideoPlayerViewModel : ViewModel() {

    private val localeService: LocaleService = LocaleServiceImpl()

    lateinit var data : VideoWorkout

    val currentVideoInfo = ObservableField(VideoInfo("", emptyList()))
    val currentExerciseName = ObservableField<String>()
    val currentExerciseCounter = ObservableField<String>()
    val showNext = ObservableBoolean(false)
    val isBreak = ObservableBoolean(false)
    val isWarmup = ObservableBoolean(true)
    val hasNextExercise = ObservableBoolean(false)

    val canFinish = ObservableBoolean(false)

    val paused = ObservableBoolean(false)
    val nextExercise = ObservableField("")

    val totalDurationTimerText = ObservableField("")

    val segmentsCount = ObservableInt(1)
    val currentSegment = ObservableInt(0)

    var workoutStart: Long = 0
    var workoutTimeLeft: Long = 0

    var currentExerciseIndex = 0

    var workoutFinished = MutableLiveData<WorkoutFinished>()

    var selectedTracks: List<String> = listOf()

    private val createVideoWorkoutCheckInUseCase: CreateVideoWorkoutCheckinUseCase = CreateVideoWorkoutCheckinUseCaseImpl()

    private val downloadFileUseCase = DownloadFileUseCaseImpl()

    private val minutesFormatter = DurationFormatter()

    private val disposables = CompositeDisposable()
    private val breakDisposables = CompositeDisposable()

    private val audioRepository : AudioRepository = AudioRepositoryImpl()


    fun onStartWorkout(data : VideoWorkout) {
        workoutStart = System.currentTimeMillis()
        // duration() is multiplied by 60 and then counted down one per second by
        // startWorkoutTimer, so 20 gives 1200 ticks.
        workoutTimeLeft = data.duration() * 60
        currentExerciseIndex = 0
        onResumeWorkout(data)
    }

    /**
     * Unlike onStartWorkout, this keeps currentExerciseIndex, workoutStart and the warmup flag, so
     * playback continues at the stored part.
     */
    fun onResumeWorkout(data : VideoWorkout) {
        this.data = data
        showCurrentVideo(data)
        segmentsCount.set(data.segmentIndexes().size)
    }

    var totalTimeInSeconds : Long = 0

    /**
     * The countdown copies workoutTimeLeft and keeps running while paused, but it skips
     * decrements; it stops only when onFinishPlayback clears disposables.
     */
    private fun startWorkoutTimer() {
        totalTimeInSeconds = workoutTimeLeft

        disposables.add(Observable.interval(1, TimeUnit.SECONDS)
            .compose(SchedulersHelper.computingObservable())
            .subscribe(
                {
                    // The zero check comes before the decrement, so with 2 seconds the ticks show
                    // 1 and 0, and the third tick finishes the workout.
                    if (totalTimeInSeconds == 0L) {
                        onFinishPlayback()
                    } else {
                        if (!paused.get()) {
                            totalTimeInSeconds -= 1
                            totalDurationTimerText.set(minutesFormatter.format(totalTimeInSeconds).toString())
                        }
                    }
                },
                { logOnError(it) }
            )
        )
    }

    private fun showCurrentVideo(data : VideoWorkout) {
        calculateSegmentData()

        val parts = data.parts()
        // Counts the parts after the current one: with 5 parts and index 3 this is 1, so showNext
        // is set; at index 4 it is 0, so canFinish is set.
        val index = parts.size - (currentExerciseIndex + 1)

        showNext.set(index > 0)
        canFinish.set(index == 0)

        if (parts.size < currentExerciseIndex) {
            onFinishPlayback()
        }

        // Guards the list access below; an index equal to the part count returns here, because
        // onNext has already finished playback for that case.
        if(currentExerciseIndex >= parts.size) {
            return
        }

        val part = parts[currentExerciseIndex]

        // The overall timer starts at the first part whose warmup is false, and the flag is
        // cleared so that it starts only once; if every part is warmup, it never starts.
        if (isWarmup.get()) {
            if (!part.warmup) {
                startWorkoutTimer()
                isWarmup.set(false)
            }
        }

        when (part) {
            is RepsVideoPart -> {
                isBreak.set(false)
                setVideoPlayback(part)
                currentExerciseName.set(part.name)
                // Reps parts start no timer, so only an outside onNext call moves past them.
                currentExerciseCounter.set("${part.reps} reps")
            }
            is DurationVideoPart -> {
                isBreak.set(false)
                setVideoPlayback(part)
                currentExerciseName.set(part.name)
                currentExerciseCounter.set(part.duration.toString())
                // startBreakTimer replaces the raw counter set above with the formatted countdown.
                startBreakTimer(part.duration)
            }
            is BreakPart -> {
                isBreak.set(true)
                currentExerciseName.set("Rest")
                currentExerciseCounter.set(part.duration.toString())
                // A rest leaves currentVideoInfo unchanged, so the previous video info stays bound
                // while only the next-exercise label updates.
                setupNextVideo()
                startBreakTimer(part.duration)
            }
        }
    }

    // Advances the segment counter when the current exercise starts a new segment
    private fun calculateSegmentData() {
        // Scanning starts at the current segment, so earlier starts are not checked again; with
        // segmentIndexes [0,4,9], currentSegment 1 and index 4, position 1 matches and
        // currentSegment becomes 2, and an index that starts no segment changes nothing.
        var segment = currentSegment.get()

        while (segment < data.segmentIndexes().size) {
            val currentSegmentIndex = data.segmentIndexes()[segment]
            if (currentExerciseIndex == currentSegmentIndex) {
                currentSegment.set(++segment)
                break
            }
            ++segment
        }
    }

    /**
     * timeLeftInSeconds is local to each call, so each part's timer has its own countdown; at
     * zero, onNext clears breakDisposables, which disposes this interval before the next part
     * starts its own.
     */
    private fun startBreakTimer(duration: Int) {
        currentExerciseCounter.set(minutesFormatter.format(duration).toString())
        var timeLeftInSeconds = duration.toLong()

        breakDisposables.add(
            Observable.interval(1, TimeUnit.SECONDS)
            .compose(SchedulersHelper.computingObservable())
            .subscribe( {
                if(timeLeftInSeconds == 0L) {
                    onNext()
                } else {
                    if(!paused.get()) {
                        timeLeftInSeconds -= 1
                        currentExerciseCounter.set(minutesFormatter.format(timeLeftInSeconds).toString())
                    }
                }
            }, {
                logOnError(it)
            })
        )
    }

    private fun setVideoPlayback(part: Part) {
        currentVideoInfo.set(VideoInfo(part.localVideoUrl, part.playbackOptions))
        setupNextVideo()
    }

    /**
     * When there is no next part, nextExercise keeps its old text, and only hasNextExercise turns
     * false.
     */
    private fun setupNextVideo() {
        val hasNext = data.parts().size > currentExerciseIndex + 1
        hasNextExercise.set(hasNext)

        if(hasNext) {
            when(val nextPart = data.parts()[currentExerciseIndex+1]) {
                is RepsVideoPart -> {
                    nextExercise.set(nextPart.name)
                }
                is DurationVideoPart -> {
                    nextExercise.set(nextPart.name)
                }
                is BreakPart -> {
                    nextExercise.set("Rest")
                }
            }
        }
    }

    /**
     * Both timer groups are cleared first so that no tick reaches onNext or this method again
     * while the check-in is built.
     */
    fun onFinishPlayback() {
        disposables.clear()
        breakDisposables.clear()
        val workoutCheckIn = createVideoWorkoutCheckInUseCase.create(data.dailyWorkout(),workoutStart)

        val exercisesNameList : ArrayList<String> = arrayListOf()
        val equipmentCategoryList: ArrayList<String> = arrayListOf()
        val primaryCategoryList : ArrayList<String> = arrayListOf()
        val primaryMuscleList : ArrayList<String> = arrayListOf()
        // Each entry of the check-in's exercises property is read as a key-value map; names come
        // both from exercise_name values and from the records looked up by exercise_id.
        for (exerciseProperties in workoutCheckIn.getProperty("exercises") as ArrayList<HashMap<String, Any>>) {
            for ((key, value) in exerciseProperties){
                if (key == "exercise_name"){
                    exercisesNameList.add(value.toString())
                }
                if (key == "exercise_id") {
                    val assets: AssetManager = AppContextProvider.getContext().assets
                    val exercisesDataSource: ExercisesDataSource = ExercisesDataSourceImpl(assets)
                    // The id value is parsed as a Long, and an id with no matching record adds
                    // nothing.
                    val exercise = exercisesDataSource.selectById(value.toString().toLong())
                    exercise?.apply {
                        exercise.selectEquipmentCategories().apply {
                            val equipmentList = Common.loadEquipmentArray(this)
                            for (index in 0 until equipmentList.size) {
                                // Empty equipment entries are skipped, and the rest are uppercased
                                // with the app's locale.
                                if (equipmentList[index].isNotEmpty()) {
                                    equipmentCategoryList.add(equipmentList[index].uppercase(localeService.locale))
                                }
                            }
                        }
                        if (exercise.primaryCategory != null) {
                            primaryCategoryList.add(exercise.primaryCategory!!)
                        }
                        exercisesNameList.add(exercise.name!!)
                        primaryMuscleList.add(exercise.primaryMuscle!!)
                    }

                }
            }
        }
        val event = CleverTapEventsLogger()
        workoutCheckIn.containsProperty("workout_class")
        val workoutClass = workoutCheckIn.getProperty("workout_class").toString()


        // A workout_class of plan is reported as Workout Plan; any other value, including a
        // missing one turned into text, is passed through unchanged.
        event.logWorkoutCompleteEvent("Workout - Complete",
            if (workoutClass == "plan") "Workout Plan" else workoutClass,
            workoutCheckIn.duration.toLong(),
            exercisesNameList, equipmentCategoryList, primaryCategoryList,
            primaryMuscleList, 0.0, false)

        // Observers receive the built check-in; onFinishEarly posts null instead.
        workoutFinished.value = WorkoutFinished(workoutCheckIn)
    }

    fun onFinishEarly() {
        // More than 300000 ms (five minutes) since workoutStart counts as a completed workout;
        // after four minutes, the workout ends with a null check-in and no event.
        if(System.currentTimeMillis() - workoutStart > 5 * 60 * 1000) {
            onFinishPlayback()
            return
        }
        disposables.clear()
        breakDisposables.clear()
        workoutFinished.value = WorkoutFinished(null)
    }

    /**
     * The current part's timer is cleared before the index moves, so a rest that is skipped early
     * cannot call onNext again.
     */
    fun onNext() {
        breakDisposables.clear()
        ++currentExerciseIndex

        // Equality with the part count means the last part has just ended.
        if(currentExerciseIndex == data.parts().size) {
            onFinishPlayback()
            return
        }

        showCurrentVideo(data)
    }

    /**
     * Both countdowns read this flag on every tick; the intervals keep running, and only the
     * decrements stop.
     */
    fun onPauseToggle() {
        paused.set(!paused.get())
    }

    /**
     * Stops both timers and any music load in progress.
     */
    override fun onCleared() {
        disposables.clear()
        breakDisposables.clear()
        super.onCleared()
    }

    val showSettings = ObservableBoolean(false)

    fun onSettings() {
        showSettings.set(!showSettings.get())
    }

    var selectedTrackFiles = ObservableArrayList<File>()

    /**
     * A list equal to the current one is ignored. For a new list, each name is mapped to its local
     * file, and missing files are downloaded inside the stream on the scheduler from ioObservable.
     * The results are then gathered into one list, so a single failure fails the whole selection.
     */
    fun onMusicChanged(selectedTracks: List<String>) {
        if (selectedTracks != this.selectedTracks) {
            this.selectedTracks = selectedTracks

            disposables.add(
                Observable.fromIterable(selectedTracks)
                .map { Pair(it, audioRepository.getFileForAudio(it)) }
                .map {
                    if (!it.second.exists()) {
                        Log.d("Tag", "File missing, downloading")
                        val downloadUrl : String = audioRepository.getRemoteUrlForAudio(it.first)
                        downloadFileUseCase.downloadFile(downloadUrl, it.second)
                        Log.d("Tag", "File downloaded")
                    }
                    it
                }
                .map { it.second }
                .compose(SchedulersHelper.ioObservable())
                .toList()
                .subscribe(
                    {
                        Log.d("Tag", "Received items!:   ${it.size}")
                        // The list captured when this load began is compared with the current
                        // selection, so a load that finishes after a newer selection is dropped.
                        if (selectedTracks == this.selectedTracks) {
                            selectedTrackFiles.clear()
                            selectedTrackFiles.addAll(it);
                        }
                    },
                    {
                        it.printStackTrace();
                        if (selectedTracks == this.selectedTracks) {
                            // Clearing the selection lets the same list be requested again after a
                            // failure.
                            this.selectedTracks = listOf()
                        }
                    }
                )
            )

        }
    }

}
