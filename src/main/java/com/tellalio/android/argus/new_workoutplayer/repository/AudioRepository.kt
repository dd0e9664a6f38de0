/*
 * Declares how a named audio track maps to a download URL and a local file, and which track names
 * exist.
 */
package com.tellalio.android.argus.new_workoutplayer.repository

import java.io.File

interface AudioRepository {
    fun getRemoteUrlForAudio(trackName: String): String

    fun getAudioFileNames(): List<String>

    fun getFileForAudio(name: String): File
}
