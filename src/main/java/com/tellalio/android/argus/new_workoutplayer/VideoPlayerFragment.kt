/*
 * Plays a video workout with ExoPlayer and background music, driven by a VideoPlayerViewModel
 * through data-binding callbacks. onViewCreated() creates the player, registers callbacks on the
 * model's observables, and then starts the workout from the arguments or restores it from saved
 * state. onDestroyView() removes those callbacks and releases both players. A new currentVideoInfo
 * either loops a single clipped segment, or plays an intro segment and then uses a timer to seek
 * back over a repeated segment. Pause and break flags stop or resume playback, and music chosen
 * elsewhere returns through onActivityResult into the model.
 */
package com.tellalio.android.argus.new_workoutplayer

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.databinding.ObservableList
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.exercises.databinding.FragmentVideoPlayerBinding
import com.tellalio.android.argus.new_workoutplayer.multimedia.AudioPlayer
import com.tellalio.android.argus.new_workoutplayer.multimedia.AudioPlayerImpl
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.workoutplans.onboardings.MusicSelectionActivity
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_video_player.*
import java.io.File
import java.util.concurrent.TimeUnit
import androidx.databinding.BindingAdapter
import com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar

class VideoPlayerFragment : Fragment() {
    /**
     * Valid only after setupPlayer() has attached a SimpleExoPlayer and before onDestroyView()
     * releases it.
     */
    val player: SimpleExoPlayer
        get() = videoView.player as SimpleExoPlayer

    /**
     * Lazy because requireContext() needs the fragment to be attached.
     */
    private val audioPlayer: AudioPlayer by lazy {
        AudioPlayerImpl(
            requireContext()
        )
    }

    //workout finished listener
    var workoutFinishedListener: WorkoutFinishedListener? = null

    //view model for the current screen
    var videoPlayerModel: VideoPlayerViewModel? = null

    /**
     * Assigned in onCreateView(); every callback reaches the model through binding.viewModel.
     */
    lateinit var binding: FragmentVideoPlayerBinding

    private val videoUrlChangedCallback = object : Observable.OnPropertyChangedCallback() {

        // Holds the pending seek-back timer and is cleared on every new video, on pause, and when
        // playback stops being requested, so no stale timer fires.
        val disposables = CompositeDisposable()
        // For a multi-segment video, start is played once from its beginning and looped is
        // replayed.
        private var start: VideoSegment? = null
        private var looped: VideoSegment? = null

        // True while a single segment is looping through LoopingMediaSource; the listener then
        // schedules nothing.
        var justLooping = false

        private val listener = object : Player.EventListener {

            // Resumes playback after the timer's seek completes, because the timer paused the
            // player before seeking.
            override fun onPositionDiscontinuity(reason: Int) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                    Log.d("Tag", "Seek finished, position is: ${player.currentPosition}")
                    player.playWhenReady = true
                }
            }

            //once ready, schedules a seek back to the looped segment's start when it ends
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Pausing cancels the pending seek-back; it is scheduled again from the current
                // position once playback resumes and the player is ready.
                if (!playWhenReady) {
                    disposables.clear()
                    return
                }
                if (justLooping)
                    return
                if (playbackState == Player.STATE_READY) {
                    Log.d("Tag", "Player State Ready")
                    disposables.clear()
                    // Delay until the loop's end, e.g. a loop end of 30000 at position 12000 gives
                    // an 18000 ms timer; with no looped segment the delay is 0.
                    val loopEnd = looped?.let { it.end } ?: player.currentPosition
                    disposables.add(
                        io.reactivex.Observable.timer(loopEnd - player.currentPosition, TimeUnit.MILLISECONDS)
                            .compose(SchedulersHelper.computingObservable())
                            .subscribe(
                                {
                                    // Pausing before the seek triggers onPositionDiscontinuity,
                                    // which restarts playback. The ready state then schedules the
                                    // next loop.
                                    player.playWhenReady = false
                                    Log.d("Tag", "Requesting seek")
                                    looped?.let {
                                        player.seekTo(it.start)
                                    }

                                }, logOnError
                            )
                    )
                }
            }
        }


        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            val videoInfo = binding.viewModel?.currentVideoInfo?.get()
            // Cancels the previous video's timer before its source is replaced.
            disposables.clear()
            videoInfo?.let { video ->
                val factory: DataSource.Factory = DefaultDataSourceFactory(
                    requireContext(),
                    Util.getUserAgent(requireContext(), activity!!.packageName)
                )
                val dataSource = ExtractorMediaSource.Factory(factory)
                    .createMediaSource(Uri.parse(video.videoUrl))

                // Keeps the last frame on screen while the player is prepared with the new source.
                videoView.setKeepContentOnPlayerReset(true)

                // One segment is looped directly; otherwise indexes 0 and 1 are read as the intro
                // and the loop.
                if (video.segments.size == 1) {
                    Log.d("Tag", "Now Playing Looped Part")
                    val loopSegment = video.segments[0] as VideoSegment
                    // Segment bounds are in milliseconds, as seekTo uses them, while
                    // ClippingMediaSource takes microseconds: 5000–20000 ms becomes
                    // 5,000,000–20,000,000 µs.
                    val clip = ClippingMediaSource(
                        dataSource,
                        loopSegment.start * 1000,
                        loopSegment.end * 1000
                    )
                    val loop = LoopingMediaSource(clip)
                    player.prepare(loop)
                    // The seek-back listener is not needed because LoopingMediaSource repeats the
                    // clip itself.
                    player.removeListener(listener)
                    player.playWhenReady = true
                    justLooping = true
                } else {
                    // The whole video is prepared unclipped; the intro is reached by seeking and
                    // the loop by the timer.
                    player.prepare(dataSource)
                    justLooping = false
                    start = video.segments[0] as VideoSegment
                    looped = video.segments[1] as VideoSegment
                    // Stays paused while seeking to the intro; onPositionDiscontinuity starts
                    // playback once that seek finishes.
                    player.playWhenReady = false
                    player.addListener(listener)
                    start?.let { player.seekTo(it.start) }
                }
            }

        }
    }

    /**
     * Passes the model's downloaded track files on to the audio player.
     */
    private val audioChangedCallback =
        object : ObservableList.OnListChangedCallback<ObservableList<File>>() {
            override fun onChanged(sender: ObservableList<File>?) {
            }

            override fun onItemRangeRemoved(
                sender: ObservableList<File>?,
                positionStart: Int,
                itemCount: Int
            ) {
                // Any removal releases the audio player entirely.
                audioPlayer.release()
            }

            override fun onItemRangeMoved(
                sender: ObservableList<File>?,
                fromPosition: Int,
                toPosition: Int,
                itemCount: Int
            ) {
            }

            override fun onItemRangeInserted(
                sender: ObservableList<File>?,
                positionStart: Int,
                itemCount: Int
            ) {
                sender?.let {
                    // Plays the whole list on insertion, then matches the model's pause state so
                    // music does not run during a paused workout.
                    audioPlayer.playFiles(it.toList())
                    binding.viewModel?.let { model ->
                        if (model.paused.get())
                            audioPlayer.pause()
                        else
                            audioPlayer.resume()
                    }
                }
            }

            override fun onItemRangeChanged(
                sender: ObservableList<File>?,
                positionStart: Int,
                itemCount: Int
            ) {
            }

        }


    private val breakChangedCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // Only entering a break acts here; stop() leaves the player idle until
            // videoUrlChangedCallback prepares a new source.
            if (binding.viewModel?.isBreak?.get()!!)
                player.stop()
        }
    }

    private val videoPauseCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            binding.viewModel?.let { model ->
                videoUrlChangedCallback.disposables.clear()
                val isPaused = model.paused.get()
                val isBreak = model.isBreak.get()
                // Video plays only when the workout is neither paused nor on a break.
                player.playWhenReady = !isPaused && !isBreak

                if (isPaused) {
                    audioPlayer.pause()
                    //Log only pause events
                    val cleverTapEventsLogger = CleverTapEventsLogger()
                    // videoPlayerModel is set only by a tap in setupPlayer(), so a pause before
                    // any tap logs 0.
                    val timeWorkedOut: Long =
                        videoPlayerModel?.let { it.workoutTimeLeft - it.totalTimeInSeconds }
                            ?: 0
                    cleverTapEventsLogger.logWorkoutPauseEvent(
                        "Workout - Paused",
                        timeWorkedOut,
                        0.0
                    )
                } else
                    audioPlayer.resume()
            }
        }

    }

    private val showSettingCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // Opens music selection with the current tracks; the selection comes back through
            // onActivityResult under SELECT_MUSIC_CODE.
            MusicSelectionActivity.startForResult(
                activity!!,
                ArrayList(binding.viewModel!!.selectedTracks)
            )
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled selection leaves the current music unchanged.
        if (resultCode != Activity.RESULT_OK)
            return

        if (requestCode == MusicSelectionActivity.SELECT_MUSIC_CODE) {
            val musicFiles =
                data?.getStringArrayListExtra(MusicSelectionActivity.SELECTED_MUSIC)?.toList()
            // A missing extra is ignored, while an empty list is still passed to the model.
            musicFiles?.let { files -> binding.viewModel?.onMusicChanged(files) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_video_player, container, false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("VideoPlayer", "onViewCreated, savedInstance is null: ${savedInstanceState == null}")
        // The model is scoped to this fragment.
        val viewModel = ViewModelProviders.of(this).get(VideoPlayerViewModel::class.java)
        binding.viewModel = viewModel
        // The player must exist before the callbacks below are registered, because they use it.
        setupPlayer()
        viewModel.currentVideoInfo.addOnPropertyChangedCallback(videoUrlChangedCallback)
        viewModel.isBreak.addOnPropertyChangedCallback(breakChangedCallback)
        viewModel.paused.addOnPropertyChangedCallback(videoPauseCallback)
        viewModel.showSettings.addOnPropertyChangedCallback(showSettingCallback)
        viewModel.selectedTrackFiles.addOnListChangedCallback(audioChangedCallback)
        // A fresh start reads the workout and tracks from newInstance()'s arguments; after
        // recreation the saved bundle is used instead.
        if (savedInstanceState == null) {
            viewModel.onStartWorkout(arguments?.getSerializable(WORKOUT) as VideoWorkout)
            arguments?.getStringArrayList(TRACKS)?.let {
                viewModel.onMusicChanged(it.toList())
            }
        } else {
            restoreWorkoutState(savedInstanceState, viewModel)
        }
        // Applies the starting orientation; later changes arrive through onConfigurationChanged().
        setupConfiguration(resources.configuration)
        observeWorkoutFinishedEvent()
    }

    private fun restoreWorkoutState(
        savedInstanceState: Bundle,
        viewModel: VideoPlayerViewModel
    ) {
        val workout = savedInstanceState.getSerializable(WORKOUT) as VideoWorkout
        val currentIndex = savedInstanceState.getInt(CURRENT_INDEX)
        val segments = savedInstanceState.getInt(SEGMENTS)
        val workoutTimeLeft = savedInstanceState.getLong(WORKOUT_TIME_LEFT)
        val currentSegment = savedInstanceState.getInt(CURRENT_SEGMENT)
        val isBreak = savedInstanceState.getBoolean(IS_BREAK)
        val start = savedInstanceState.getLong(START)

        // The restored workout starts paused, and the pause callback registered above acts on
        // that.
        viewModel.paused.set(true)
        viewModel.workoutTimeLeft = workoutTimeLeft
        viewModel.currentExerciseIndex = currentIndex
        viewModel.segmentsCount.set(segments)
        viewModel.currentSegment.set(currentSegment)
        viewModel.isBreak.set(isBreak)
        viewModel.workoutStart = start
        // Called only after the saved counters, break flag and start time have been written into
        // the model.
        viewModel.onResumeWorkout(workout)
        savedInstanceState.getStringArrayList(TRACKS)?.let {
            viewModel.onMusicChanged(it.toList())
            // Music is reloaded but paused to match the paused workout.
            audioPlayer.pause()
        }
    }

    /**
     * Writes the keys that restoreWorkoutState() reads; nothing is saved when there is no view
     * model.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        binding.viewModel?.let { vm ->
            outState.putSerializable(WORKOUT, vm.data)
            outState.putStringArrayList(TRACKS, ArrayList(vm.selectedTracks))
            outState.putInt(CURRENT_INDEX, vm.currentExerciseIndex)
            outState.putInt(SEGMENTS, vm.segmentsCount.get())
            outState.putLong(WORKOUT_TIME_LEFT, vm.totalTimeInSeconds)
            outState.putInt(CURRENT_SEGMENT, vm.currentSegment.get())
            outState.putBoolean(IS_BREAK, vm.isBreak.get())
            outState.putLong(START, vm.workoutStart)
        }
    }

    private fun observeWorkoutFinishedEvent() {
        // Observed with the fragment as owner; null values are ignored.
        binding.viewModel?.workoutFinished?.observe(this, { workoutFinished ->
            if (workoutFinished != null) {
                startWorkoutSummary(workoutFinished)
            }
        })
    }

    private fun startWorkoutSummary(workoutFinished: WorkoutFinished) {
        workoutFinishedListener?.workoutFinished(workoutFinished.checkin)
    }

    private fun setupPlayer() {
        // A new player per view, released in onDestroyView().
        val player = ExoPlayerFactory.newSimpleInstance(requireContext())
        // Exact seeking makes seekTo land on segment boundaries rather than the nearest key frame.
        player.setSeekParameters(SeekParameters.EXACT)
        videoView.player = player
        player.playWhenReady = true
        // A tap toggles pause and records the model used for pause logging; a swipe left calls
        // onNext().
        videoView.setOnTouchListener(object : OnSwipeTouchListener(requireContext()) {
            override fun onClick() {
                binding.viewModel?.let { viewModel ->
                    videoPlayerModel = viewModel
                    viewModel.onPauseToggle()
                }
            }

            override fun onSwipeLeft() {
                binding.viewModel?.onNext()
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Sets the pause flag; videoPauseCallback then stops video and music.
        binding.viewModel?.paused?.set(true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setupConfiguration(newConfig)
    }

    private fun setupConfiguration(newConfig: Configuration) {

        val params = videoView.layoutParams as ConstraintLayout.LayoutParams
        // Landscape fills the full height and zooms, portrait uses 42% of the height at a fixed
        // height, and any other orientation keeps the current layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            controlsPortrait.visibility = View.GONE
            controlsLandscape.visibility = View.VISIBLE

            params.matchConstraintPercentHeight = 1f
            videoView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            controlsPortrait.visibility = View.VISIBLE
            controlsLandscape.visibility = View.GONE

            params.matchConstraintPercentHeight = 0.42f
            videoView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
        }
        videoView.layoutParams = params
    }

    override fun onDestroyView() {
        binding.viewModel?.apply {
            // Callbacks are removed before both players are released, because they call into them.
            currentVideoInfo.removeOnPropertyChangedCallback(videoUrlChangedCallback)
            isBreak.removeOnPropertyChangedCallback(breakChangedCallback)
            paused.removeOnPropertyChangedCallback(videoPauseCallback)
            showSettings.removeOnPropertyChangedCallback(showSettingCallback)
            selectedTrackFiles.removeOnListChangedCallback(audioChangedCallback)
        }
        videoView.player?.release()
        audioPlayer.release()
        super.onDestroyView()
    }

    companion object {

        const val LOG_TAG = "VideoPlayerFragment"

        /**
         * These keys are shared by the arguments bundle and the saved-state bundle.
         */
        const val WORKOUT = "workout"
        const val TRACKS = "tracks"
        const val CURRENT_INDEX = "current_index"
        const val SEGMENTS = "segments"
        const val WORKOUT_TIME_LEFT = "workout_time_left"
        const val CURRENT_SEGMENT = "current_segment"
        const val IS_BREAK = "is_break"
        const val START = "start"

        fun newInstance(workout: VideoWorkout, selectedTracks: List<String>) =
            VideoPlayerFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(WORKOUT, workout)
                    // Bundle stores string lists only as ArrayList, hence the copy.
                    putStringArrayList(TRACKS, ArrayList(selectedTracks))
                }
            }
    }

    /**
     * The host can implement this to receive the check-in when the model reports the workout
     * finished.
     */
    interface WorkoutFinishedListener {
        fun workoutFinished(checkin: CheckIn?)
    }
}

/**
 * Lets layouts bind app:segmentCompleted to set how many segments a SegmentedProgressBar shows as
 * completed.
 */
@BindingAdapter("app:segmentCompleted")
fun segmentCompletedAction(bar: SegmentedProgressBar, value: Int) {
    bar.setCompletedSegments(value)
}
