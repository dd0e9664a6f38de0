/*
 * Gives the cache subdirectory path named by BASE_DIR, which FileUtils.getCachePath works out
 * again on every read.
 */
package com.tellalio.android.argus.utils

import kotlin.jvm.JvmStatic

class SoundscapeAudiosStorage {

    companion object {

        val BASE_DIR = "soundscape_audios"

        @JvmStatic
        val storagePath: String
            get() = FileUtils.getCachePath(BASE_DIR).path
    }
}
