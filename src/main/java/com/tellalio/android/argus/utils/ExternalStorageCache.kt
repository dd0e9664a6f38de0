/*
 * Chooses a cache directory: external storage when it is available, otherwise a plain
 * CacheDirectory.
 */
package com.tellalio.android.argus.utils

import com.tellalio.android.argus.files.CacheDirectory
import com.tellalio.android.argus.files.ExternalStorageFileDirectory
import com.tellalio.android.argus.files.FileDirectory

@Deprecated(message = "use direct CacheDirectory")
class ExternalStorageCache {

    companion object {
        @JvmStatic
        fun getCacheDir(): FileDirectory {
            // Availability is checked on every call, so successive calls can return different
            // directories.
            return if (ExternalStorageFileDirectory.isAvailable()) {
                ExternalStorageFileDirectory.forceCreate()
            } else {
                CacheDirectory()
            }
        }
    }
}
