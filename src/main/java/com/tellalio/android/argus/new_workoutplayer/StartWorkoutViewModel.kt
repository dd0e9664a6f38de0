/*
 * Holds the state of a start-workout screen and turns a DailyWorkout into a playable VideoWorkout.
 * onWorkoutSet() supplies the workout and selectedAudio supplies the music. onStartWorkout() then
 * runs the prepare use case, which is built here from concrete repositories and use cases, and
 * publishes the result through eventLiveData. While preparation runs, the observable flags show
 * progress and disable the next button. They re-enable the button if preparation fails.
 */
package com.tellalio.android.argus.new_workoutplayer

import android.app.Application

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData

import com.tellalio.android.argus.BaseSchedulersImpl
import com.tellalio.android.argus.dataSource.ExerciseDAO
import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout
import com.tellalio.android.argus.new_workoutplayer.repository.AudioRepositoryImpl
import com.tellalio.android.argus.new_workoutplayer.repository.WorkoutVideoRepositoryImpl
import com.tellalio.android.argus.new_workoutplayer.usecase.DownloadFileUseCaseImpl
import com.tellalio.android.argus.new_workoutplayer.usecase.PrepareVideoWorkoutUseCaseImpl
import com.tellalio.android.argus.new_workoutplayer.usecase.ReadPlaybackUseCaseImpl
import com.tellalio.android.argus.new_workoutplayer.usecase.VideoUrlGenerateUseCaseImpl
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableViewModel

class StartWorkoutViewModel(application: Application) : DisposableViewModel(application) {
    private var workout: DailyWorkout? = null
    var equipments: ArrayList<String>? = null

    private val TAG: String = "StartWorkoutViewModel"
    private val videoRepository = WorkoutVideoRepositoryImpl()
    private val dao = ExerciseDAO.Default()
    private val downloadFileUseCase = DownloadFileUseCaseImpl()
    private val generateUseCase = VideoUrlGenerateUseCaseImpl()
    private val readPlaybackUseCase = ReadPlaybackUseCaseImpl()
    private val audioRepository = AudioRepositoryImpl()


    /**
     * Built from the instances declared above; prepare() takes the workout, the warm-up flag and
     * the chosen audio.
     */
    private val prepareWorkout = PrepareVideoWorkoutUseCaseImpl(
        dao = dao,
        schedulers = BaseSchedulersImpl(),
        videoRepository = videoRepository,
        downloadFileUseCase = downloadFileUseCase,
        generateUseCase = generateUseCase,
        readPlaybackUseCase = readPlaybackUseCase,
        audioRepository = audioRepository
    )

    /**
     * Receives the VideoWorkout from each successful preparation; a failure leaves it unchanged.
     */
    var eventLiveData: MutableLiveData<VideoWorkout> = MutableLiveData()
    /**
     * Read once when preparation starts, so changing it during a run does not affect that run.
     */
    val warmupEnabled = ObservableBoolean(true)
    val showProgress = ObservableBoolean(false)
    val nextButtonEnabled = ObservableBoolean(true)
    val showStartWorkout = ObservableBoolean(false)
    val nextButtonVisible = ObservableBoolean(false)
    var selectedAudio: List<String> = ArrayList()

    fun onEquipmentSet(equipment: ArrayList<String>){
        equipments = equipment
    }

    fun onStartWorkout(){
        // Does nothing when no workout has been set.
        workout?.let {
            nextButtonEnabled.set(false)
            showProgress.set(true)
            val disposable = prepareWorkout.prepare(it, warmupEnabled.get(), selectedAudio)
                .subscribe({
                    // Assigning value rather than posting it requires this callback to run on the
                    // main thread.
                    eventLiveData.value = it
                    showProgress.set(false)
                    Log.d(TAG, "finished processing")
                }, {
                    Log.e(TAG, "Failed processing", it)
                    showProgress.set(false)
                    // Re-enabling the button after a failure allows another attempt.
                    nextButtonEnabled.set(true)
                })
            // The subscription is handed to the base class's disposeOnDetach.
            disposeOnDetach(disposable)
        }

    }

    fun onWorkoutSet(workout: DailyWorkout?){
        this.workout = workout
        // A null workout hides the start option and any non-null workout shows it.
        showStartWorkout.set(workout != null)
    }
}
