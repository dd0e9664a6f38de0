/*
 * Hosts the music picker screen as the root fragment and hands the chosen track names back to the
 * calling activity as its result. A caller starts it with startForResult, passing the preselected
 * names under the "tracks" extra. onCreate reads those names, builds the fragment with a listener,
 * and that listener stores the selection as RESULT_OK data under SELECTED_MUSIC. Because the
 * fragment is created as root, closing it finishes this activity, and the stored result is
 * delivered then.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tellalio.android.argus.exercises.R

class MusicSelectionActivity : AppCompatActivity() {

    companion object {
        val SELECT_MUSIC_CODE = 208
        val SELECTED_MUSIC = "selectedMusic"

        fun startForResult(context: Activity, preselectedTracks: ArrayList<String>) {
            val intent = Intent(context, MusicSelectionActivity::class.java).apply {
                putExtra("tracks", preselectedTracks)
            }
            context.startActivityForResult(intent, SELECT_MUSIC_CODE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workoutplans_onboarding)

        // The cast fails if the "tracks" extra is absent, so this activity must be opened through
        // startForResult.
        val tracks = intent.getStringArrayListExtra("tracks") as ArrayList<String>

        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()

        transaction.replace(R.id.activity_with_fragment_container,
                MusicSelectionFragment.newInstance(true, object : MusicSelectionFragment.Listener {
                    override fun onMusicSelected(audioSelected: List<String>) {
                        val intent = Intent().apply {
                            putStringArrayListExtra(SELECTED_MUSIC, ArrayList(audioSelected))
                        }
                        // setResult only records the data; the caller receives it when the
                        // fragment finishes the activity.
                        setResult(Activity.RESULT_OK, intent)
                    }
                }, tracks))
        transaction.commitAllowingStateLoss()
    }


}
