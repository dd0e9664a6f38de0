/*
 * Wraps LoggedWorkoutDAO calls in RxJava types, so database work runs only when the returned
 * Completable or Single is subscribed. Writes go through the transacted helper on the writable
 * Storage database. Reads open a transaction by hand, emit the DAO result and end the transaction
 * on both the success path and the error path.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSet
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedWorkout
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Storage
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.transacted
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.LoggedWorkoutDAO
import com.tellalio.android.argus.utils.Log
import com.raizlabs.android.dbflow.config.FlowManager
import io.reactivex.Completable
import io.reactivex.Single

interface LoggedWorkoutDataSource {

    fun updateOrInsert(workout: LoggedWorkout): Completable

    fun getNewestLoggedSets(exerciseIds: List<String>): Single<List<LoggedSet>>

    class Default : LoggedWorkoutDataSource {


        private val dao: LoggedWorkoutDAO = LoggedWorkoutDAO.Default()

        companion object {
            private const val LOG_TAG = "LoggedWorkoutDataSource"
        }

        override fun updateOrInsert(workout: LoggedWorkout): Completable {

            // fromAction defers the write until subscription, and an exception thrown inside
            // reaches the subscriber as onError.
            return Completable.fromAction {

                val database = FlowManager.getWritableDatabase(Storage::class.java)

                transacted(database) { dao.updateOrInsert(workout) }
            }
        }

        override fun getNewestLoggedSets(exerciseIds: List<String>): Single<List<LoggedSet>> {


            return Single.fromPublisher<List<LoggedSet>> {


                val database = FlowManager.getDatabase(Storage::class.java).writableDatabase
                database.beginTransaction()
                // On a DAO failure the transaction is ended before onError is signalled, and the
                // early return skips the onNext and onComplete below.
                val sets = try {
                    dao.getNewestLoggedSets(exerciseIds)
                } catch (e: Exception) {
                    database.endTransaction()
                    it.onError(e)
                    return@fromPublisher
                }
                // The Single takes the emitted list as its value, and onComplete is signalled only
                // after the transaction has ended.
                it.onNext(sets)
                Log.d(LOG_TAG, "database end transaction")
                database.endTransaction()
                it.onComplete()

            }
        }


    }
}
