/*
 * Hosts the screen shown before a workout starts. It reads a DailyWorkout and an equipment list
 * from the launching Intent and shows a GetReadyFragment for that workout. When music is requested
 * it swaps in a MusicSelectionFragment, whose choice is written back into the GetReadyFragment's
 * selectedAudio. That selection goes to the event bus together with the workout when it starts.
 * start() packs the extras under the same keys that setupData() reads.
 */
package com.tellalio.android.argus.new_workoutplayer

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.common.ToolbarActivity
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout
import com.tellalio.android.argus.workoutplans.onboardings.GetReadyFragment
import com.tellalio.android.argus.workoutplans.onboardings.MusicSelectionFragment

class StartWorkoutActivity : ToolbarActivity() {

    /**
     * Stays null when the Intent has no workout extra, and then no fragment is shown.
     */
    private var workout: DailyWorkout? = null

    /**
     * Assigned only in setupData() when a workout is present; the callbacks below read and write
     * its selectedAudio.
     */
    private lateinit var fragment : GetReadyFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_workout_player)
        setupData()
    }



    private fun setupData(){
        // A missing extra leaves workout null, which skips the whole workout?.let block below.
        if(intent.getSerializableExtra(WORKOUT) != null){
            workout = intent.getSerializableExtra(WORKOUT) as DailyWorkout
        }

        // Copies the tracks chosen in the picker into the GetReadyFragment, so they are still
        // there after back returns to it.
        val listener = object : MusicSelectionFragment.Listener{
            override fun onMusicSelected(audioSelected: List<String>) {
                fragment.selectedAudio = audioSelected
            }
        }
        // Passed through unchanged to the fragment; start() always supplies at least an empty
        // list.
        val equipment = intent.getStringArrayListExtra(EQUIPMENT)
        workout?.let {
            fragment = GetReadyFragment.newInstance(object : GetReadyFragment.GetReadyFragmentListener{
                override fun onNext() {

                }

                override fun onBackPressed() {
                    finish()
                }

                override fun onSelectMusic() {
                    // Pre-fills the picker with the tracks already chosen and puts it on the back
                    // stack, so back returns to the get-ready screen.
                    changeFragment(MusicSelectionFragment.newInstance(false, listener, preselectedAudio = fragment.selectedAudio), true, "MusicSelectionFragment")
                }

                override fun onStartWorkout(videoWorkout: VideoWorkout) {
                    // Sends a copy of the chosen tracks to the event bus with the prepared
                    // workout, logs the start, then closes this screen.
                    TellalioEventBus.startVideoWorkout(this@StartWorkoutActivity, videoWorkout, ArrayList(fragment.selectedAudio))
                    // A workout type of "plan" is logged as "Workout Plan"; any other type is
                    // logged unchanged.
                    CleverTapEventsLogger().logWorkoutStartEvent("Workout - Start",
                        if(it.workoutType() == "plan") "Workout Plan" else it.workoutType(),
                        it.workoutCategory(),
                        "",
                        it.workoutName())
                    finish()
                }

            }, false, equipment = equipment, workout = it)


            // commitAllowingStateLoss does not throw if the activity's state was already saved,
            // but then the change may be lost on restore.
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()
        }

    }

    /**
     * Replaces the container's content with a right-to-left slide; only back-stacked transactions
     * can be undone with back.
     */
    fun changeFragment(fragment: Fragment, addToBackStack: Boolean, fragmentName: String) {
        val ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
        ft.replace(R.id.container, fragment)
        if (addToBackStack) ft.addToBackStack(fragmentName)
        ft.commitAllowingStateLoss()
    }


    companion object{

        private const val EQUIPMENT = "equipment"
        private const val WORKOUT = "workout"

        /**
         * equipment defaults to an empty list, so a launch through here always carries a non-null
         * equipment extra.
         */
        fun start(context: Context, equipment: ArrayList<String> = arrayListOf(), workout: DailyWorkout){
            val intent = Intent(context, StartWorkoutActivity::class.java)
            intent.putExtra(EQUIPMENT, equipment)
            intent.putExtra(WORKOUT, workout)
            context.startActivity(intent)
        }
    }

}
