/*
 * Contract for playing local audio files, either a list or a single file, with pause, resume and
 * release controls.
 */
package com.tellalio.android.argus.new_workoutplayer.multimedia

import java.io.File

interface AudioPlayer {

    fun playFiles(files: List<File>)

    fun playFile(file: File, finishOnEnd: Boolean = true)

    fun resume()

    fun pause()

    fun release()

}
