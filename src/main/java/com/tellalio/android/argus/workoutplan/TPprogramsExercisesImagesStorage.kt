/*
 * Builds cache paths under TP_Programs/exercises_images, either for a single file through
 * FileUtils.getCachePath or for the folder itself under the cache root.
 */
package com.tellalio.android.argus.workoutplan

import com.tellalio.android.argus.utils.FileUtils
import java.io.File

class TPprogramsExercisesImagesStorage {
    companion object {
        val BASE_DIR = "TP_Programs"

        private val RELATIVE_PATH = File(BASE_DIR, "exercises_images")

        @JvmStatic
        fun getStoragePath(fileName: String): String =
            FileUtils.getCachePath(fileName, RELATIVE_PATH.path).path

        @JvmStatic
        fun getStoragePath(): String =
            File(FileUtils.getCacheDir().rootDir, RELATIVE_PATH.path).path
    }
}
