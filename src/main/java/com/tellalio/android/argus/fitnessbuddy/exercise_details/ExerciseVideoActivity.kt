/*
 * Plays one exercise's demo video in a looping VideoView, fetched by filling the exercise name
 * into a fixed URL template. Callers launch it through start, which puts the name in the intent
 * under the same key that onCreate reads back. A progress dialog covers loading; the prepared and
 * error listeners both dismiss it, and onDestroy dismisses it again in case the activity ends
 * first.
 */
package com.tellalio.android.argus.fitnessbuddy.exercise_details

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.tellalio.android.argus.exercises.R

class ExerciseVideoActivity : AppCompatActivity() {

    private var mVideoView: VideoView? = null
    private var mDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_video)

        // Indeterminate dialog that stays up until the player reports prepared or an error.
        val dialog = ProgressDialog.show(
                 this@ExerciseVideoActivity, getString(R.string.dialog_share_prepare_message),
                 getString(R.string.loading), true)
        mDialog = dialog

        val bundle = intent.extras
        var exerciseName: String? = ""
        if (bundle != null) {
            exerciseName = bundle.getString("EXERCISE_NAME")
        }

        val encodedName = Uri.encode(exerciseName)
        // This refers to the companion template, because the local videoPath is only declared
        // below. For "Push Up", encoding gives "Push%20Up" and the URL ends in "/Push%20Up.mp4".
        val stringURL = String.format(videoPath, encodedName)

        mVideoView = findViewById(R.id.videoView)
        val videoPath = "$stringURL"
        val uri = Uri.parse(videoPath)
        mVideoView!!.setVideoURI(uri)
        mVideoView!!.setOnPreparedListener {
            it.isLooping = true
            mVideoView!!.start()
            dialog.dismiss()
        }
        // Returning false leaves the error unhandled, so VideoView's own default error handling
        // still runs after the dialog closes.
        mVideoView!!.setOnErrorListener { _, _, _ ->
            dialog.dismiss()
            false
        }
    }

    override fun onDestroy() {
        mDialog?.dismiss()
        mDialog = null
        super.onDestroy()
    }

    companion object {

        private const val videoPath = "http://static-bkup.cdn.example/fb_app_videos/fitness_video_v2.0/%s.mp4"

        fun start(context: Context,
                  exerciseName: String) {

            val intent = Intent(context, ExerciseVideoActivity::class.java)
            intent.putExtra("EXERCISE_NAME", exerciseName)
            context.startActivity(intent)
        }
    }
}
