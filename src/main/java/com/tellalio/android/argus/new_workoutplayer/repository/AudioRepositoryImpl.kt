/*
 * Gives a fixed list of five workout music tracks and, for any track name, a download URL and a
 * local file. The URL is the build-configured prefix, then the encoded name, then .mp3.
 */
package com.tellalio.android.argus.new_workoutplayer.repository

import android.net.Uri
import com.tellalio.android.argus.BuildConfig
import com.tellalio.android.argus.utils.FileUtils
import java.io.File

class AudioRepositoryImpl : AudioRepository {
    override fun getRemoteUrlForAudio(trackName: String): String {
        // Uri.encode percent-encodes spaces, so "Beast Mode" becomes Beast%20Mode before the
        // prefix and .mp3 are added.
        val encodedTrackName = Uri.encode(trackName)
        val filePath = "$PATH$encodedTrackName.mp3"
        return filePath
    }

    override fun getAudioFileNames(): List<String> {
        return listOf(
                "Beast Mode",
                "Champion",
                "Goal Chaser",
                "Invincible",
                "Workout Warrior"
        )
    }

    override fun getFileForAudio(fileName: String): File {
        val audioPath = FileUtils.getSTAudioPath()
        val file = File(audioPath)

        // The local file uses the name exactly as given, with no .mp3 added, unlike the remote
        // URL.
        return File(file, fileName)
    }

    companion object {
        const val PATH = BuildConfig.WORKOUT_MUSIC_URL
    }
}
