/*
 * Exposes the shared external storage root as a FileDirectoryImpl. It can only be built through
 * factories that check the mount state reported by Environment. create returns null and
 * forceCreate throws when that state is not MEDIA_MOUNTED. canReadAndWrite separately tests and
 * logs this app's access to the root.
 */
package com.tellalio.android.argus.files

import android.os.Environment

import com.tellalio.android.argus.utils.Log

@Suppress("FunctionOnlyReturningConstant")
class LegacyExternalStorageDirectory private constructor(
) : FileDirectoryImpl(
    rootDir = Environment.getExternalStorageDirectory()
) {
    companion object {
        private val LOG_TAG = "Api30_" + "LegacyExternalStorageDirectory"

        @JvmStatic
        fun create(): LegacyExternalStorageDirectory? {
            return if (LegacyExternalStorageDirectory.isAvailable()) {
                LegacyExternalStorageDirectory()
            } else {
                null
            }
        }

        @JvmStatic
        fun forceCreate(): LegacyExternalStorageDirectory {
            // A mounted state does not itself prove this app can read or write the root;
            // canReadAndWrite tests that separately and is not called here.
            if (!LegacyExternalStorageDirectory.isAvailable()) {
                throw IllegalStateException("The storage is not available at this time, reason: ${storageState()}")
            }

            return LegacyExternalStorageDirectory()
        }

        fun canReadAndWrite(): Boolean {
            val storage = Environment.getExternalStorageDirectory()

            val canWrite = storage.canWrite()
            val canRead = storage.canRead()
            Log.d(LOG_TAG,
                "Checking availability of old storage: \n" +
                        "canWrite=$canWrite canRead=$canRead"
            )
            return canWrite && canRead
        }

        @JvmStatic
        fun isAvailable(): Boolean = storageState() == Environment.MEDIA_MOUNTED

        fun storageState(): String = Environment.getExternalStorageState()
    }
}
