/*
 * Copies a file or directory from the pre-API-30 external storage directory into a given
 * destination, and checks whether source paths can be migrated. migrate resolves a relative path
 * against sourceDir and copies only when the destination is writable and the source exists.
 * Directories go through copyFilesRecursively, and single files go through copyTo into the same
 * relative path under the destination, both with overwrite enabled. canMigrateFile and
 * canMigrateDirectory combine read, write and existence checks, and log a detailed reason whenever
 * the answer is false. The test helpers write sample files into the same source directory that
 * migrate reads from.
 */
package com.tellalio.android.argus.migrations.api30.files

import com.tellalio.android.argus.files.ExternalStorageFileDirectory
import com.tellalio.android.argus.files.FileDirectory
import com.tellalio.android.argus.files.FileDirectoryImpl
import com.tellalio.android.argus.files.LegacyExternalStorageDirectory
import com.tellalio.android.argus.files.copyFilesRecursively
import com.tellalio.android.argus.files.isNotEmptyDirectory
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.logAndSkipOnFileError
import java.io.File

class Api30FilesMigrator {

    companion object {
        private const val LOG_TAG = "Api30FilesMigrator"

        /**
         * Used by Api30AppFileSystemMigrator to decide whether test files can be created.
         */
        fun isSourceAvailable() = LegacyExternalStorageDirectory.isAvailable()
    }

    /**
     * PROPERTIES
     */

    private val sourceDir = ExternalStorageFileDirectory.oldPreApi30Directory()

    /**
     * MIGRATION
     */

    fun migrate(
        relativePathInsideSourceDir: File,
        migrationDestination: ExternalStorageFileDirectory,
    ) {

        Log.d(
            LOG_TAG, "migration started \n" +
                    " relativePathInsideSourceDir $relativePathInsideSourceDir \n" +
                    " migrationDestination $migrationDestination"
        )

        // The relative path is resolved inside the old directory. The block's receiver is that
        // resolved File, so the exists and isDirectory calls below refer to the source.
        sourceDir
            .resolveDir(
                relativePathInsideSourceDir
                    .path
            ).run {
                Log.d(LOG_TAG, "migrating from $this")
                mkdirs()

                // The destination is created before the check so that canWrite is asked of an
                // existing directory.
                migrationDestination.mkdirs()

                Log.d(LOG_TAG, "migrating to $migrationDestination")
                // If either the destination is not writable or the source is missing, nothing is
                // copied and only a warning is logged.
                if (migrationDestination.canWrite() && this.exists()) {
                    when {
                        isDirectory -> {
                            migrateDirectory(this, migrationDestination)
                        }
                        else -> {
                            // The target keeps the same relative path. For example, relative path
                            // "a/b.txt" is copied to "a/b.txt" under the destination.
                            migrateFile(
                                this, migrationDestination
                                    .resolveDir(
                                        relativePathInsideSourceDir.path
                                    )
                            )
                        }
                    }
                } else {
                    Log.w(
                        LOG_TAG,
                        "Migration warning: could not either write to destination, or source did not exist \n" +
                                "write to destination=${migrationDestination.canWrite()}\n" +
                                "source exists=${this.exists()}"
                    )
                }

                Log.d(LOG_TAG, "migration finished")
            }

    }

    /**
     * Kotlin's copyTo creates missing parent directories and, with overwrite set, replaces an
     * existing target. A missing source raises NoSuchFileException, which is logged here; other
     * I/O exceptions propagate to the caller.
     */
    private fun migrateFile(
        fileToMigrate: File,
        targetFile: File
    ) {
        Log.d(LOG_TAG, "file being migrated $fileToMigrate")
        Log.d(LOG_TAG, "target file $targetFile")
        try {
            fileToMigrate
                .copyTo(targetFile, overwrite = true)
                .run {
                    when {
                        // This existence check after the copy only affects what gets logged.
                        targetFile.exists() -> {
                            Log.d(LOG_TAG, "copying file success, copied file: $targetFile, copied file exists ")
                        }
                        else -> {
                            Log.w(LOG_TAG, "Target file does not exist.")
                        }
                    }
                }
        }catch (e: NoSuchFileException){
            Log.w(LOG_TAG, "File to migrate does not exist. $e")
        }
    }

    private fun migrateDirectory(
        directoryToMigrate: File,
        migrationDestinationDirectory: ExternalStorageFileDirectory
    ) {
        // Wraps the source directory so it can be listed and passed to copyFilesRecursively.
        FileDirectoryImpl(rootDir = directoryToMigrate).run {
            when {
                exists() -> {
                    Log.d(LOG_TAG, "migrating files from $this to $migrationDestinationDirectory")
                    Log.d(LOG_TAG, "files migrated in question: \n${toStringListFiles("\n")}")
                    // The explicit receiver is needed because, inside run, this is the
                    // FileDirectoryImpl. The destination is passed as a FileDirectory, with
                    // overwrite on and logAndSkipOnFileError as the error-handling argument.
                    this@Api30FilesMigrator.copyFilesRecursively(
                        this,
                        migrationDestinationDirectory as FileDirectory,
                        overwrite = true,
                        logAndSkipOnFileError
                    )
                    // Logging only: lists the destination afterwards, then rechecks the source.
                    Log.d(LOG_TAG, "migration destination files: \n${migrationDestinationDirectory.toStringListFiles("\n")}")
                    Log.d(LOG_TAG, "Checking just migrated directory. Does it exists=${this.exists()}" +
                            " Its files= \n${this.toStringListFiles("\n")}")
                }
                else -> {
                    Log.w(LOG_TAG, "oldStorage does not exist $this")
                }
            }
        }
    }

    /**
     * OTHER, TESTING
     */

    fun createTestFileToMigrate(file: File) {
        // The path is relative to sourceDir. An existing file is reported in the log before
        // createFileAndMkdirs runs.
        Log.d(
            LOG_TAG,
            "creating test file... ${sourceDir.getFile(file)}\n" +
                    " file already exists=${sourceDir.getFile(file).exists()}"
        )
        sourceDir.createFileAndMkdirs(file)
    }

    fun createTestTextFileToMigrate(fileName: String, contents: String) {
        Log.d(
            LOG_TAG,
            "creating test file... ${sourceDir.getFile(fileName)}\n" +
                    " file already exists=${sourceDir.getFile(fileName).exists()}"
        )
        sourceDir.createFileAndMkdirs(fileName, contents)
    }

    /**
     * True only when the file under sourceDir is readable, writable and exists. For java.io.File,
     * a missing file reports false for canRead and canWrite, so all three fail together in that
     * case. When the answer is false, the reason is logged.
     */
    fun canMigrateFile(fileName: String) =
        fileName
            .also {
                Log.d(LOG_TAG, "Checking file $fileName for being able to migrate")
            }
            .let { sourceDir.getFile(it) }
            .let { file ->
                (file.canRead() && file.canWrite() && file.exists())
                    .also {  debug ->
                        when {
                            debug.not() -> {
                                debugFileOrDirectoryMigratability(file)
                            }
                        }
                    }
            }

    /**
     * Callers invoke this only after a failed check. The first branch is empty because a file that
     * passes all three checks needs no message.
     */
    private fun debugFileOrDirectoryMigratability(file: File) {
        val canRead = file.canRead()
        val canWrite = file.canWrite()
        val exists = file.exists()

        when {
            canRead && canWrite && exists -> {

            }
            else -> {
                val isDirectory = file.isDirectory
                val notMigratableMessage = "The ${if (isDirectory) {
                    "directory"
                } else {
                    "file"
                }} is not migratable. \n" +
                        "$file \n" +
                        "${" canRead=$canRead"}" +
                        "${" canWrite=$canWrite"}" +
                        "${" exists=$exists"}"
                // For a directory, the message also reports whether it contains any files.
                when {
                    isDirectory -> {
                        notMigratableMessage + " contains files=${file.isNotEmptyDirectory()}"
                    }
                    else -> {
                        notMigratableMessage
                    }
                }.let { message ->
                    Log.w(LOG_TAG, message)
                }
            }
        }
    }

    /**
     * Adds one requirement to the file checks: sourceDir must hold a non-empty directory at this
     * relative path. For example, an empty but readable directory returns false and the reason is
     * logged.
     */
    fun canMigrateDirectory(relativePath: File) =
        relativePath
            .also {
                Log.d(LOG_TAG, "Checking relative path $relativePath for being able to migrate files")
            }
            .let { sourceDir.getFile(it) }
            .let { file ->
                (file.canRead() && file.canWrite() && file.exists() && sourceDir.containsNotEmptyDirectory(relativePath))
                    .also {  debug ->
                        when {
                            debug.not() -> {
                                debugFileOrDirectoryMigratability(file)
                            }
                        }
                    }
            }
}
