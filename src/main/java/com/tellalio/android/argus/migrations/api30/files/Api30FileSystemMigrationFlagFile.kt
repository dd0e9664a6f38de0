/*
 * Keeps a JSON file on legacy external storage that lists the app keys whose migration has
 * finished. storeAppMigrated and isAppMigrated follow the same sequence: check availability and
 * read/write access, log the file state, create the file if needed, then parse it into
 * MigrationInfo. storeAppMigrated then adds the key and writes the object back, while
 * isAppMigrated looks the key up. Both return false when the access check fails, so unreachable
 * storage reads as "not migrated". The storage reference is nullable, and every file operation
 * goes through a safe call on it.
 */
package com.tellalio.android.argus.migrations.api30.files

import com.tellalio.android.argus.files.LegacyExternalStorageDirectory
import com.tellalio.android.argus.utils.Log
import java.util.HashSet

/**
 * The default storage comes from LegacyExternalStorageDirectory.create() and may be null. Passing
 * a different instance redirects where the flag file lives.
 */
class Api30FileSystemMigrationFlagFile(
    private val storage: LegacyExternalStorageDirectory? = LegacyExternalStorageDirectory.create(),
) {

    companion object {
        private const val FILE_NAME = "api30FilesMigrationChecker.json"
        private const val LOG_TAG = "Api30FileSystemMigrationFlagFile"
    }

    fun storeAppMigrated(appKey: String): Boolean {
        Log.d(LOG_TAG, "storeAppMigrated")

        // This check uses static LegacyExternalStorageDirectory functions rather than the storage
        // instance.
        if (!canStoreOrRestore()) {
            Log.d(
                LOG_TAG,
                "Skipping storing, storage not available and cannot read or write to it"
            )
            return false
        }

        debugFile()

        // createFile runs inside the log string for its side effect, and the log shows what it
        // returned.
        Log.d(LOG_TAG, "file created/already exists ${createFile()}")

        // An existing record keeps its earlier keys and gains this one. Adding a key that is
        // already present leaves the HashSet unchanged, so storing "GB" twice still writes a
        // single entry. When readFile yields null, a fresh MigrationInfo holding only this key is
        // written instead.
        readFile()?.apply {
            Log.d(LOG_TAG, "file exists, migration read ${this}")
            addAppKey(appKey)
            storage?.writeJsonToFile(FILE_NAME, this)
            Log.d(LOG_TAG, "file has been updated with migration ${this}")
        } ?: MigrationInfo(appKey).apply {
            Log.d(LOG_TAG, "migration from file null, applying new migration ${this}")
            storage?.writeJsonToFile(FILE_NAME, this)
            Log.d(LOG_TAG, "file has been updated with new migration ${this}")
        }

        // Returns false only when the access check fails; after that point, the result is true.
        return true.also { result ->
            Log.d(LOG_TAG, "storeAppMigrated result $result")
        }
    }

    /**
     * Only logs. The message is built up step by step; for a readable, writable, existing file it
     * reads "file : <path>", then "file exists", "file can be written", "file can be read" on
     * separate lines.
     */
    private fun debugFile() {
        if (storage == null) {
            Log.w(LOG_TAG, "storage is null/not available")
        } else {
            val file = storage.getFile(FILE_NAME)
            Log.d(
                LOG_TAG,
                "file : ${file}".let { debug ->
                    when {
                        file.exists() -> {
                            debug
                                .plus("\nfile exists")
                                .let { exists ->
                                    when {
                                        file.canWrite() -> exists
                                            .plus("\nfile can be written")
                                        else -> exists
                                            .plus("\nfile cannot be written")
                                    }
                                }
                                .let { write ->
                                    when {
                                        file.canRead() -> write
                                            .plus("\nfile can be read")
                                        else -> write
                                            .plus("\nfile cannot be read")
                                    }
                                }
                        }
                        else -> debug
                            .plus("\nfile not exists")
                    }
                }
            )
        }
    }

    fun isAppMigrated(
        appKey: String
    ): Boolean {
        Log.d(LOG_TAG, "isAppMigrated")

        if (!canStoreOrRestore()) {
            Log.d(
                LOG_TAG,
                "Skipping checking 'is app migrated', storage not available and cannot read or write to it"
            )
            return false
        }

        debugFile()

        Log.d(LOG_TAG, "file created/already exists ${createFile()}")
        // A null read, or a record without the key, gives false.
        readFile().let { migrationRead ->
            Log.d(LOG_TAG, "migration info from file $migrationRead")
            return (migrationRead?.containsAppKey(appKey) ?: false).also { result ->
                Log.d(LOG_TAG, "isAppMigrated result $result")
            }
        }
    }

    /**
     * Both parts are static checks, so they do not depend on whether the storage field is null.
     */
    private fun canStoreOrRestore() =
        isAvailable() && LegacyExternalStorageDirectory.canReadAndWrite()

    private fun isAvailable() =
        LegacyExternalStorageDirectory.isAvailable()

    /**
     * Yields null when storage is null; otherwise it yields the result of createFile on the
     * storage.
     */
    private fun createFile() =
        storage?.run {
            createFile(FILE_NAME)
        }


    private fun readFile(): MigrationInfo? =
        storage?.run {
            readJsonFile(FILE_NAME, MigrationInfo::class.java)
        }

    /**
     * The set is nullable so that a parsed object without any keys is still usable; every method
     * treats null as an empty set.
     */
    private data class MigrationInfo(
        private var migratedApps: HashSet<String>? = null
    ) {

        /**
         * Builds a record that already contains one key, used when no readable file content
         * exists.
         */
        constructor(
            appKey: String
        ) : this() {
            addAppKey(appKey)
        }

        /**
         * Creates the set lazily on the first key, then assigns it back so the field is non-null
         * from then on.
         */
        fun addAppKey(
            appKey: String
        ) {
            (migratedApps ?: HashSet()).apply {
                add(appKey)
            }.also { set ->
                migratedApps = set
            }
        }

        /**
         * A null set answers false for every key.
         */
        fun containsAppKey(appKey: String) = (migratedApps ?: emptyList<String>()).contains(appKey)

        /**
         * Produces the class name followed by the keys. For example, with only "GB" stored, the
         * output ends with "\nmigratedApps=GB".
         */
        override fun toString() =
            MigrationInfo::class.java.toString()
                .plus(
                    migratedApps
                        ?.joinToString(separator = ",")
                        ?.let { join ->
                            "\nmigratedApps=".plus(join)
                        }
                        ?: "\nMigrationInfo is empty"
                )

    }
}
