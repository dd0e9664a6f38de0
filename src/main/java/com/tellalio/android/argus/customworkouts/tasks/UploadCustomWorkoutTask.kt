/*
 * Sends a locally stored custom workout to the backend, either as a new workout or as an edit of
 * an existing one. start packs the workout's local id and an edit flag into WorkManager input
 * data. doWork then loads the workout from the repository, uploads a local image first and saves
 * the returned remote url, and after that sends the edit or create request. When the image upload
 * or the request yields null, doWork returns retry so WorkManager runs the job again later. A
 * workout that can no longer be found ends the job as a success.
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
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.customworkouts.api.CreateCustomWorkoutRequest
import com.tellalio.android.argus.customworkouts.api.EditCustomWorkoutRequest
import com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepository
import com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepositoryImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.worker.WorkerUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel

class UploadCustomWorkoutTask(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    /**
     * A new repository instance is created for each worker, and doWork uses it for both the read
     * and the write-backs.
     */
    private val repository: CustomWorkoutsRepository = CustomWorkoutsRepositoryImpl()
    /**
     * The flag is read from the input data on every access, and it is false when start was called
     * without edit.
     */
    private val editMode
        get() = inputData.getBoolean(ACTION_EDIT, false)


    override fun doWork(): Result {
        // The literal key has the same value as CUSTOM_WORKOUT_ID, which start uses to store the
        // id.
        val id = inputData.getLong("custom_workout_id", -1)
        val workout = repository.getWorkoutById(id)
        // The version is set with a safe call because the null check comes only on the next lines.
        workout?.minCompatibleVersion = 1

        if (workout == null) {
            Log.d(LOG_TAG, "Workout not found, probably deleted. Nothing we can do")
            return Result.success()
        }

        // The image is uploaded before the workout request so that the request carries the remote
        // url rather than a local file path.
        if (WorkerUtils.hasLocalPhoto(workout.imageUrl)) { //handle upload workout logo
            val localFile = workout.workoutImageUrl!!
            val url = WorkerUtils.uploadExercisePhoto(localFile)
            if (url == null) {
                return Result.retry()
            } else {
                // The remote url is written to the repository here, so it is already stored even
                // if the request below fails and the job retries.
                updateWorkoutImage(workout, url)
            }
        }

        if (editMode) {
            val sentWorkout = editCustomWorkout(workout)
            if (sentWorkout == null) {
                return Result.retry()
            }
        } else {
            val sentWorkout = createCustomWorkout(workout)
            if (sentWorkout != null) {
                // The server's returned copy receives the local id of the stored workout, so the
                // repository write updates the same local record.
                sentWorkout.localId = workout.localId
                repository.editWorkout(sentWorkout)
            } else {
                return Result.retry()
            }
        }
        return Result.success()
    }

    private fun editCustomWorkout(workout: WorkoutDetailsDataModel): WorkoutDetailsDataModel? {
        // A backendId of 0 or less means the workout has no backend counterpart. Returning the
        // workout itself gives doWork a non-null result, so the job succeeds without sending any
        // request.
        if (workout.backendId <= 0) {
            Log.w(LOG_TAG, "Warning, trying to update workout not synced with backend yet!")
            return workout
        }

        val request = EditCustomWorkoutRequest(workout)
        // A null result from the request leads doWork to return retry.
        return API.getInstance().callRequest(request) as WorkoutDetailsDataModel?
    }

    private fun createCustomWorkout(workout: WorkoutDetailsDataModel): WorkoutDetailsDataModel? {
        // The userId is null when there is no default session, and it is passed to the request as
        // is.
        val userId = SessionController.getDefaultSession()?.userId
        val request = CreateCustomWorkoutRequest(workout, userId)
        return API.getInstance().callRequest(request) as WorkoutDetailsDataModel?
    }

    private fun updateWorkoutImage(workout: WorkoutDetailsDataModel, imageRemoteUrl: String) {
        workout.workoutImageUrl = imageRemoteUrl
        repository.editWorkout(workout)
    }

    companion object {

        const val LOG_TAG = "UploadCustomWorkoutTask"
        const val CUSTOM_WORKOUT_ID = "custom_workout_id"
        const val ACTION_EDIT = "action_edit"

        /**
         * When edit is left at its default of false, the job creates the workout.
         */
        fun start(customWorkoutId: Long,
                  edit: Boolean = false) {
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            val data = Data.Builder()
                    .putLong(CUSTOM_WORKOUT_ID, customWorkoutId)
                    .putBoolean(ACTION_EDIT, edit)
                    .build()

            val uploadRequest = OneTimeWorkRequest.Builder(UploadCustomWorkoutTask::class.java)
                    .setConstraints(constraints)
                    .setInputData(data)
                    .addTag(createTag(customWorkoutId, edit))
                    .build();

            WorkManager.getInstance().enqueue(uploadRequest)
        }

        /**
         * For id 7, an edit job is tagged "edit_workout_id7" and a create job is tagged
         * "create_workout_id:7".
         */
        private fun createTag(customWorkoutId: Long, edit: Boolean): String {
            return if (edit) {
                "edit_workout_id$customWorkoutId"
            } else {
                "create_workout_id:$customWorkoutId"
            }
        }
    }

}
