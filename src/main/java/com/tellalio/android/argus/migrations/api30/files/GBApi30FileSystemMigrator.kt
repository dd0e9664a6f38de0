/*
 * Adds two extra migrations to a mutable copy of the base migrator's list: the
 * GlucoseBuddyUpdatedDbBackup database backup and the SharedPrefsBackup preferences backup. Each
 * one is added, as the result of its forceCreate, only when its availability check passes.
 */
package com.tellalio.android.argus.migrations.api30.files

import com.tellalio.android.argus.db.GlucoseBuddyUpdatedDbBackup
import com.tellalio.android.argus.preferences.SharedPrefsBackup

class GBApi30FileSystemMigrator : Api30AppFileSystemMigrator() {
    override fun provideMigrations(): List<Api30FilesMigration> {
        return super.provideMigrations().toMutableList().apply {
            // GB only: add db backups
            GlucoseBuddyUpdatedDbBackup.let {
                if (it.isAvailable) {
                    add(it.forceCreate())
                }
            }
            // GB only: add shared preferences backup
            SharedPrefsBackup.let {
                if (it.isAvailable()) {
                    add(it.forceCreate())
                }
            }
        }
    }
}
