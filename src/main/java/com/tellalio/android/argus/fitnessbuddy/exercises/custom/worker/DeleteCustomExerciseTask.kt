/*
 * Deletes a custom exercise on the server in the background. start queues a one-time WorkManager
 * job that waits for a network connection and carries the exercise id in its input data. doWork
 * later reads that id, sends the delete request with the default session, and reports failure,
 * retry or success back to WorkManager.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.worker

import android.content.Context

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.api.DeleteCustomExerciseRequest
import com.tellalio.android.argus.utils.Log

class DeleteCustomExerciseTask(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        // A missing key reads as 0, so an id of 0 can't be told apart from no id, and the work
        // ends as failure with no retry.
        val exerciseId = inputData.getLong(EXERCISE_ID, 0)
        if (exerciseId == 0L) {
            Log.e(TAG, "Missing exercise id!")
            return Result.failure()
        }
        // The response is ignored and success is reported once the call returns; an exception from
        // the call makes the work retry later.
        try {
            // The !! throws inside the try, so a missing default session also ends in retry rather
            // than a crash.
            API.getInstance().callRequest(
                    DeleteCustomExerciseRequest(exerciseId, SessionController.getDefaultSession()!!)
            )
        } catch (e: Exception) {
            Log.e(TAG, "Deleting exercise failed, retrying later: $e")
            return Result.retry()
        }
        return Result.success()
    }

    companion object {
        const val TAG = "DeleteCustomExerciseTask"
        /**
         * Key that both start and doWork use for the id in the input data.
         */
        const val EXERCISE_ID = "exercise"

        fun start(exerciseId: Long) {
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            val inputData = Data.Builder()
                    .putLong(EXERCISE_ID, exerciseId)
                    .build()

            val request = OneTimeWorkRequest.Builder(DeleteCustomExerciseTask::class.java)
                    .setConstraints(constraints)
                    .setInputData(inputData)
                    .build()
            WorkManager.getInstance().enqueue(request)
        }
    }
}
