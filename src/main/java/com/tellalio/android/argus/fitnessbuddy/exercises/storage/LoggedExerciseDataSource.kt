/*
 * Persists logged exercises by marking each one as logged with the current time, then updating or
 * inserting them all in one database transaction deferred inside a Completable.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Storage
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.transacted
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.LoggedExerciseDAO
import com.raizlabs.android.dbflow.config.FlowManager
import io.reactivex.Completable

interface LoggedExerciseDataSource {

    fun updateOrInsert(exercises: List<LoggedExercise>): Completable

    class Default : LoggedExerciseDataSource {

        private val dao: LoggedExerciseDAO = LoggedExerciseDAO.Default()

        override fun updateOrInsert(exercises: List<LoggedExercise>) =
                Completable.fromAction {
                    val database = FlowManager.getWritableDatabase(Storage::class.java)
                    exercises.forEach {
                        it.isLogged = true
                        // Each item gets its own currentTimeMillis call, so timestamps within one
                        // batch can differ slightly.
                        it.logTimeStamp = System.currentTimeMillis()
                    }
                    transacted(database) {
                        dao.updateOrInsert(exercises)
                    }
                }
    }
}
