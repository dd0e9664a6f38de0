/*
 * Runs a storage migration flow after an app update and reports the outcome to a
 * CompletableObserver. migrate first calls checkAppUpdated, which reads and resets the version
 * data kept by RateUsSharedPreferences. If an update is found and the migrator engine allows it,
 * migrate asks for external storage permission on the UI thread; once granted, it runs
 * executeMigrations through ioCompletable and disposes that subscription when the activity
 * detaches. Every skip path, including denied permission or an unreadable source, ends in
 * onComplete, and onError is sent only from the migration subscription.
 */
package com.tellalio.android.argus.migrations.api30.files

import android.content.Context
import com.tellalio.android.argus.R
import com.tellalio.android.argus.permissions.Permissions
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.rate.RateUsSharedPreferences
import com.tellalio.android.argus.threading.runOnUiThread
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ioCompletable
import com.tellalio.android.argus.utils.framework.DisposableActivity
import io.reactivex.CompletableObserver

class Api30MigrationUseCase(private val migratorEngine: Api30AppFileSystemMigrator) {
    fun migrate(
        emitter: CompletableObserver,
        context: DisposableActivity
    ) {
        Log.d(LOG_TAG, "Starting migration UX...")

        // checkAppUpdated is called once because it resets the stored version data while it
        // checks.
        if (checkAppUpdated(context)) {
            if (!migratorEngine.canExecuteMigrations()) {
                Log.d(LOG_TAG, "Not executing migrations, skipping.")
                emitter.onComplete()
            } else {
                // Try to obtain external storage access permission, asking for it
                // if permission was not given yet
                Permissions.Preset.EXTERNAL_STORAGE.let { requiredPermission ->
                    runOnUiThread {
                        // Exactly one of the two callbacks below settles the emitter: the first
                        // may migrate, and the second completes without migrating.
                        PermissionsHandler.withContextOf(context)
                            .tryToObtain(
                                requiredPermission,
                                requiredPermission.behavingAsUsual()
                                    .withRationale(R.string.api_30_file_move_permission_ask),
                                {
                                    // Permission alone is not enough, since the source may still
                                    // be unreadable; in that case the flow completes instead of
                                    // failing, so the caller is not blocked.
                                    if (migratorEngine.canReadAndWriteToSource()) {
                                        Log.d(LOG_TAG, "Permissions granted, migrating.")

                                        val migrateSubscription = ioCompletable(
                                            migratorEngine.executeMigrations()
                                        )
                                            .subscribe(
                                                { emitter.onComplete() },
                                                {
                                                    Log.d(LOG_TAG, "Error happened $it")
                                                    emitter.onError(it)
                                                })

                                        // Ties the migration to the activity's lifetime. After
                                        // disposal neither subscribe callback runs, so this path
                                        // leaves the emitter unsettled.
                                        context.registerDetachAction(
                                            onDetachAction = {
                                                migrateSubscription.dispose()
                                            }
                                        )
                                    } else {
                                        Log.w(
                                            LOG_TAG,
                                            "We could not read or write to source of the migration, so nothing migrated"
                                        )
                                        emitter.onComplete()
                                    }
                                },
                                {
                                    Log.d(LOG_TAG, "Permissions denied, skipping migrations.")
                                    emitter.onComplete()
                                }
                            )
                    }
                }
            }

            // Nothing here waits on the emitter, so this runs whether migration was skipped, is
            // pending or is done. It is reached only when an update was detected.
            updateSharedPreferencesData(context)
        } else {
            emitter.onComplete()
        }
    }

    /**
     * Marks the install as upgraded from the legacy version and clears the version data again.
     */
    fun updateSharedPreferencesData(context: Context) {
        RateUsSharedPreferences(context).apply {
            setUpgradedFromLegacy(true)
            resetVersionData()
        }
    }

    fun checkAppUpdated(context: Context): Boolean {
        val rateUsSharedPreferences = RateUsSharedPreferences(context)
        //if the app was updated then reset version data
        return if (rateUsSharedPreferences.wasApplicationUpdated()) {
            // The previous version is read before the reset, because resetVersionData would
            // otherwise clear it.
            val previousVersion = rateUsSharedPreferences.lastVersion
            rateUsSharedPreferences.resetVersionData()
            //log app update
            Log.d(LOG_TAG, "Application update occurs: version data reset")

            // A lastVersion of Int.MIN_VALUE counts as no recorded earlier version, so the result
            // is false even though wasApplicationUpdated returned true.
            previousVersion != Int.MIN_VALUE

        } else {
            false
        }
    }

    companion object {
        private const val LOG_TAG = "Api30MigrationUseCase"
    }
}
