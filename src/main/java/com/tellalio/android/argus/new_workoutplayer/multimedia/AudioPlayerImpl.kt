/*
 * Plays local audio through one MediaPlayer held in mediaPlayer, which every method shares.
 * playFiles cycles through a list, building a new player for each file inside the completion
 * listener. release() frees the player and clears the field, so the next call builds a fresh one.
 */
package com.tellalio.android.argus.new_workoutplayer.multimedia

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

import com.tellalio.android.argus.utils.Log

import java.io.File

class AudioPlayerImpl(private val context: Context) : AudioPlayer {

    private var mediaPlayer: MediaPlayer? = null

    override fun resume() {
        mediaPlayer?.start()
    }

    override fun pause() {
        mediaPlayer?.pause()
    }

    override fun playFiles(files: List<File>) {
        if (files.isEmpty()) {
            Log.d("AudioPlayer", "List is empty!")
            return
        }
        if (mediaPlayer != null) {
            release()
        }
        // play() only prepares the first file; nothing sounds until resume() calls start(), and
        // each later file starts from the completion listener.
        play(0, files)
    }

    private fun play(index: Int, files: List<File>) {
        var i = index
        val uri: Uri = Uri.fromFile(files[i])
        // MediaPlayer.create returns null when it fails, so the safe calls that follow then do
        // nothing.
        mediaPlayer = MediaPlayer.create(context, uri)
        mediaPlayer?.setOnCompletionListener {
            // Advances with wraparound, so for 3 files playback runs 0, 1, 2, 0, and so on until
            // release().
            i++
            if (i == files.size) {
                i = 0
            }
            // This must come before play(), which overwrites mediaPlayer; releasing afterwards
            // would free the new player.
            this@AudioPlayerImpl.release()
            play(i, files)
            mediaPlayer?.start()
        }
    }

    override fun playFile(file: File, finishOnEnd: Boolean) {
        if (mediaPlayer == null) {
            val uri: Uri = Uri.fromFile(file)
            mediaPlayer = MediaPlayer.create(context, uri)
        }
        mediaPlayer?.apply {
            if (finishOnEnd)
                setOnCompletionListener {
                    this@AudioPlayerImpl.release()
                }
            start()
        }
    }

    override fun release() {
        try {
            // Inside apply, mediaPlayer still names the property, because MediaPlayer has no
            // member of that name. Exceptions are printed, not rethrown.
            mediaPlayer?.apply {
                reset()
                release()
                mediaPlayer = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
