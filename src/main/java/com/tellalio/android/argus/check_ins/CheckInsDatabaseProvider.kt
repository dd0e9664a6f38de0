/*
 * Declares one method that hands back a CheckInsDatabase to its caller.
 */
package com.tellalio.android.argus.check_ins

interface CheckInsDatabaseProvider {
    fun requestDatabaseBlocking(): CheckInsDatabase
}
