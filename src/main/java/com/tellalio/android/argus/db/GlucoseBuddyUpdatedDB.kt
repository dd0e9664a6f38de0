/*
 * Holds the file name of the SQLite database that is backed up.
 */
package com.tellalio.android.argus.db

class GlucoseBuddyUpdatedDB{
    companion object{
        const val DB_FILE_NAME = "glucosebuddyupdated.sqlite"
    }
}
