/*
 * Runs a block in a database transaction that is marked successful only if the block completes,
 * then ends it on both paths. On an exception it ends unmarked, so nothing commits, and onError
 * gets the exception, rethrowing by default.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.tellalio.android.argus.utils.Log
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper

@JvmOverloads
fun DatabaseWrapper.transacted(action: () -> Unit, onError: (ex: Exception) -> Unit = { throw it }) {
    beginTransaction()
    try {
        action()
        setTransactionSuccessful()

        Log.d("DatabaseWrapper.transacted", "database end transaction - transacted OK")
        endTransaction()
    } catch (ex: Exception) {
        Log.d("DatabaseWrapper.transacted", "database end transaction - transacted error $ex")
        endTransaction()
        onError(ex)
    }
}

@JvmName("transactedOn")
fun DatabaseWrapper.transacted(action: () -> Unit) = transacted(action, { throw it })

@JvmName("transactedIn")
fun transacted(db: DatabaseWrapper, action: () -> Unit) = db.transacted(action, { throw it })
