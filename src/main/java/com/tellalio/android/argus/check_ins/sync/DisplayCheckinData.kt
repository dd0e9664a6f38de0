/*
 * Fetches workout check-ins from the local store by binding to the check-ins sync service,
 * querying it asynchronously and handing the collected list to a fragment listener. Once the
 * service is ready, one query covering two type filters runs, each cursor row is copied into a
 * CheckIn, the cursor is closed, the list is reported and the service is unbound.
 */
package com.tellalio.android.argus.check_ins.sync

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseHistoryFragment
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log

object DisplayCheckinData {
    private val TAG = "DisplayCheckinData"

    /*
   Get all workout check ins from the local database
    */
    fun getAllCheckins(returnListener: ExerciseHistoryFragment.GetCheckinListener) {
        val serviceConnectionHelper = CheckinsSyncServiceConnectionHelper(AppContextProvider.getContext())
        // Filled inside the query callback and handed to the listener from finally, so a failure
        // partway through still reports the rows copied so far.
        val checks = ArrayList<CheckIn>()

        serviceConnectionHelper.setOnServiceReadyListener { service, _ ->

            service.queryCheckInsByTypesAsynchronously(mutableListOf<Map<String, String>>(
                hashMapOf("type" to "activity", "subtype" to "workout"),
                hashMapOf("type" to "workout_log")
            ),
              null,
              null,
              { checkInsCursor ->
                  if (checkInsCursor != null) {
                      // returnListener is called when a cursor arrives; on a null cursor it
                      // receives an empty list.
                      try {
                          val size = checkInsCursor!!.count
                          for (i in 0 until size) {
                              val currentCheckIn = checkInsCursor!!.getObjectAtPosition(i)

                              // Rows whose object cannot be read are skipped, so the list can be
                              // shorter than the cursor count.
                              if (currentCheckIn != null) {
                                  checks.add(CheckIn(currentCheckIn.primaryValues, currentCheckIn.secondaryValues))
                              }
                          }

                      }
                      catch (e: Exception) {
                          // Errors are only logged here, and the partial list is still returned.
                          Log.e(TAG, e)
                      }
                      finally {
                          if (!checkInsCursor!!.isClosed) {
                              checkInsCursor!!.close()
                          }
                          returnListener.getResult(checks)
                      }
                  } else {
                      returnListener.getResult(checks)
                  }
                  // Runs after either branch, so the service is released whether or not a cursor
                  // arrived.
                  serviceConnectionHelper.unbindService()
              })
        }

        // Called after the ready listener is set, so the listener is already in place when the
        // connection comes up.
        serviceConnectionHelper.bindService()
    }
}
