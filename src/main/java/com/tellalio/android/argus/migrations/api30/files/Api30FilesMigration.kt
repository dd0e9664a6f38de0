/*
 * Contract the migrator drives: a readiness check, the migration itself, and test-file seeding.
 */
package com.tellalio.android.argus.migrations.api30.files

interface Api30FilesMigration {

    fun migrateToApi30Storage()

    fun canBeMigratedToApi30(): Boolean

    /**
     * Other
     */

    fun createTestFilesToMigrate()
}
