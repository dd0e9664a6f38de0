/*
 * Queues a background deletion of a custom workout on the backend and runs it once a network
 * connection is available. start puts the workout id into the work input data and enqueues a
 * one-time request, and WorkManager later calls doWork, which reads the id back and sends the
 * delete request through the shared API instance.
 */
package com.tellalio.android.argus.customworkouts.tasks

import android.content.Context

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.customworkouts.api.DeleteCustomWorkoutRequest

class DeleteCustomWorkoutTask(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {


    override fun doWork(): Result {
        // The id comes from the input data that start wrote under the same key, and it falls back
        // to -1 when the key is missing.
        val id = inputData.getLong(CUSTOM_WORKOUT_ID, -1)
        val request = DeleteCustomWorkoutRequest(id)
        API.getInstance().callRequest(request)
        return Result.success()
    }

    companion object {

        const val LOG_TAG = "UploadCustomWorkoutTask"
        const val CUSTOM_WORKOUT_ID = "custom_workout_id"


        fun start(customWorkoutId: Long) {
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            val data = Data.Builder().putLong(CUSTOM_WORKOUT_ID, customWorkoutId).build()

            // The tag embeds the id, so workout 42 is tagged "delete_workout_id:42", which lets
            // queued deletions be found per workout.
            val uploadRequest = OneTimeWorkRequest.Builder(DeleteCustomWorkoutTask::class.java)
                    .setConstraints(constraints)
                    .setInputData(data)
                    .addTag("delete_workout_id:$customWorkoutId")
                    .build();

            WorkManager.getInstance().enqueue(uploadRequest)
        }
    }

}
