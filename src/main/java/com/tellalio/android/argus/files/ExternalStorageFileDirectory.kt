/*
 * Gives a FileDirectoryImpl rooted at the app-specific external files directory, optionally
 * resolved against a relative path. The constructor is private, so instances come only from the
 * companion factories, which first check that the external storage state is MEDIA_MOUNTED. The
 * create variants return null when it is not, while the forceCreate variants throw
 * IllegalStateException naming the current state.
 */
package com.tellalio.android.argus.files

import android.content.Context
import android.os.Environment
import com.tellalio.android.argus.utils.AppContextProvider
import java.io.File
import kotlin.jvm.JvmStatic

/**
 * FileDirectory for external storage.
 */
class ExternalStorageFileDirectory private constructor(
    context: Context = AppContextProvider.getContext(),
    relativePath: File? = null,
) : FileDirectoryImpl(
    context = context,
    rootDir = context.getExternalFilesDir(null)!!.nullableResolve(relativePath)
) {
    companion object {
        @JvmStatic
        fun create(): ExternalStorageFileDirectory? {
            // Checking first matters because the constructor dereferences
            // getExternalFilesDir(null) with !!, which throws NullPointerException if that call
            // returns null.
            return if (ExternalStorageFileDirectory.isAvailable()) {
                ExternalStorageFileDirectory()
            } else null
        }

        @JvmStatic
        fun create(relativePath: File): ExternalStorageFileDirectory? {
            return if (ExternalStorageFileDirectory.isAvailable()) {
                return ExternalStorageFileDirectory(relativePath = relativePath)
            } else null
        }

        @JvmStatic
        fun forceCreate(): ExternalStorageFileDirectory {
            // The message embeds storageState(), which is read again here, so it shows the state
            // at the moment of failure.
            if (!isAvailable()) {
                throw IllegalStateException("The storage is not available at this time, reason: ${ExternalStorageFileDirectory.storageState()}")
            }
            return ExternalStorageFileDirectory()
        }

        @JvmStatic
        fun forceCreate(relativePath: File): ExternalStorageFileDirectory {
            if (!isAvailable()) {
                throw IllegalStateException("The storage is not available at this time, reason: ${ExternalStorageFileDirectory.storageState()}")
            }
            return ExternalStorageFileDirectory(
                relativePath = relativePath
            )
        }

        /**
         * Only MEDIA_MOUNTED counts; any other state, including a read-only mount, makes this
         * false.
         */
        @JvmStatic
        fun isAvailable(): Boolean = storageState() == Environment.MEDIA_MOUNTED

        fun storageState(): String? = Environment.getExternalStorageState()

        /**
         * It is directory used in pre-api 30 external storage.
         * Use [ExternalStorageFilesDirectory] instead.
         */
        @Deprecated(
            message = "It is directory used in pre-api 30 external storage. Use the constructor instead.",
            replaceWith = ReplaceWith(
                "ExternalStorageFilesDirectory()",
                "com.tellalio.android.argus.files"
            )
        )
        /**
         * Delegates to LegacyExternalStorageDirectory.forceCreate and performs no availability
         * check of its own here.
         */
        fun oldPreApi30Directory(): LegacyExternalStorageDirectory {
            return LegacyExternalStorageDirectory.forceCreate()
        }
    }
}
