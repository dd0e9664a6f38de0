/*
 * Hosts a full-screen video workout player fragment and records the resulting check-in. start
 * passes the workout and its music tracks as intent extras, and onCreate builds the fragment from
 * them on first creation only. When the fragment reports the workout finished, a null check-in
 * closes the screen. Otherwise the check-in is kept and the completion screen opens; when that
 * screen returns request 2214 with RESULT_OK, social data is added and the check-in is inserted
 * through the sync API before the activity finishes.
 */
package com.tellalio.android.argus.workout_plans_v2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle
import com.tellalio.android.argus.check_ins.details.CompletionActivity
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.new_workoutplayer.VideoPlayerFragment
import com.tellalio.android.argus.new_workoutplayer.VideoWorkout
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.workoutplans.onboardings.MusicSelectionActivity

class NewVideoWorkoutActivity : AppCompatActivity() {

    private var checkin: CheckIn? = null
    private lateinit var fragment: VideoPlayerFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_new_video_workout)

        // After recreation the fragment manager restores the fragment, so it is only added on
        // first create. A restored fragment is looked up again and gets its listener back; the
        // fragment field stays uninitialized only if none exists, hence the isInitialized
        // checks.
        if(savedInstanceState == null){
            setupMainFragment()
        } else {
            checkin = savedInstanceState.getParcelable(CHECKIN_KEY)
            (supportFragmentManager.findFragmentById(R.id.container) as? VideoPlayerFragment)?.let {
                fragment = it
                attachWorkoutFinishedListener()
            }
        }
    }

    private fun setupMainFragment() {
        // The cast is not nullable, so a missing or wrongly typed workout extra throws here.
        val workout = intent.getSerializableExtra(WORKOUT_KEY) as VideoWorkout
        val tracks: List<String>? = intent.getStringArrayListExtra(TRACKS_KEY)?.toList()
        // Without a track list no fragment is created; the container stays empty and back press
        // falls through to the default handling.
        if(tracks != null){
            fragment = VideoPlayerFragment.newInstance(workout, tracks)
            // The listener is set before the commit, so the fragment has it from its first moment.
            attachWorkoutFinishedListener()

            // commitAllowingStateLoss commits even after state has been saved, at the cost of the
            // transaction possibly not being restored.
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()
        }
    }

    private fun attachWorkoutFinishedListener() {
        fragment.workoutFinishedListener = object: VideoPlayerFragment.WorkoutFinishedListener{
            override fun workoutFinished(checkin: CheckIn?) {
                // A null check-in means there is nothing to record, so the screen just closes.
                if(checkin == null){
                    finish()
                    return
                }
                this@NewVideoWorkoutActivity.checkin = checkin
                // The stored check-in is what onActivityResult syncs once this screen returns.
                CompletionActivity.startActivityForResult(this@NewVideoWorkoutActivity, checkin, false)
            }

        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The check-in waiting for the completion screen's result outlives a recreation.
        outState.putParcelable(CHECKIN_KEY, checkin)
    }

    override fun onBackPressed() {
        // While a fragment exists, back pauses playback through its onPause instead of closing the
        // activity.
        if(::fragment.isInitialized){
            fragment.onPause()
        }else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Music selection results reach the fragment only on RESULT_OK and only if a fragment
        // exists.
        if (requestCode == MusicSelectionActivity.SELECT_MUSIC_CODE && resultCode == Activity.RESULT_OK) {
            if(::fragment.isInitialized){
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
        if (requestCode == 2214 && resultCode == Activity.RESULT_OK) {

            // The social data bundle is optional; without it the check-in is inserted unchanged.
            // Without a stored check-in nothing is inserted, but the activity still finishes.
            val bundle: CheckInSocialDataBundle? = data?.getParcelableExtra("CHECKIN_SOCIAL_DATA_KEY")
            checkin?.run {
                bundle?.addCheckInSocialData(this)
                CheckinSyncServiceAPI.insertCheckin(this@NewVideoWorkoutActivity, this)
            }
            finish()
        }
        // super runs for every request code, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private const val WORKOUT_KEY = "workout"
        private const val TRACKS_KEY = "tracks"
        private const val CHECKIN_KEY = "checkin"
        fun start(context: Context, workout: VideoWorkout, selectedTracks: List<String>) {
            val intent = Intent(context, NewVideoWorkoutActivity::class.java)
            intent.putExtra(WORKOUT_KEY, workout)
            // Copied into an ArrayList so that setupMainFragment can read it back with
            // getStringArrayListExtra.
            intent.putExtra(TRACKS_KEY, ArrayList(selectedTracks))
            // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
