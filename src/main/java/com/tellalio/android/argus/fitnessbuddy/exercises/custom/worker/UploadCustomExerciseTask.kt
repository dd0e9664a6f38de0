/*
 * Sends a locally stored custom exercise to the server, either as a create or as an edit. start
 * queues a network-constrained WorkManager job whose input holds the exercise's remote id and the
 * edit flag. doWork loads the row through the DAO, uploads a local photo first and saves the
 * returned URL into the row, and then sends the create or edit request. Missing input or a missing
 * row fails the work, while a failed upload or request asks WorkManager to retry.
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
import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.CustomExercisesMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.api.CreateExerciseRequest
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.api.EditExerciseRequest
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.utils.Log

class UploadCustomExerciseTask(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    private val dao = CustomDBExerciseDAO.Default()
    private val mapper = CustomExercisesMapper.Default()

    /**
     * Read from the input data on each access, so doWork and setupRequest see the flag that start
     * stored.
     */
    private val editMode: Boolean
        get() = inputData.getBoolean(MODE_EDIT, false)

    override fun doWork(): Result {
        val exerciseId = inputData.getString(EXERCISE_ID)
                ?: return Result.failure()

        val exercise = dao.selectByRemoteId(exerciseId)
                ?: return Result.failure()

        // The photo is uploaded before the request so that the mapped exercise carries the remote
        // URL. If the upload succeeds but the request then fails, the row already holds the remote
        // URL, so the retry skips this step.
        if (WorkerUtils.hasLocalPhoto(exercise.imgUrl)) {
            WorkerUtils.uploadExercisePhoto(exercise.imgUrl!!)?.let {
                updateExercise(exercise, it)
            } ?: return Result.retry()
        }

        val request = setupRequest(exercise)

        return try {
            val serverExercise = API.getInstance().callRequest(request)

            // Edits are sent with exercise.id. Only a create writes the server's id into the row.
            if (!editMode) {
                updateServerId(exercise, serverExercise)
            }
            Result.success()
        } catch (e : Exception) {
            Log.e(TAG, "Failed to upload exercise", e)
            Result.retry()
        }
    }

    private fun updateServerId(exercise: CustomDBExercise, serverExercise: CustomExercise) {
        exercise.id = serverExercise.id

        dao.update(exercise)
    }

    private fun setupRequest(exercise: CustomDBExercise): MappedResponseRequest<CustomExercise> =
            (SessionController.getDefaultSession()?.userId).let { userId ->
                if (editMode) {
                    EditExerciseRequest(mapper.unmap(exercise), userId, exercise.id)
                } else {
                    CreateExerciseRequest(mapper.unmap(exercise), userId)
                }
            }

    private fun updateExercise(exercise: CustomDBExercise, imageRemoteUrl: String) {
        // The new URL and the current time are saved together, before the exercise request is
        // built from the row.
        exercise.imgUrl = imageRemoteUrl
        exercise.imageTimestamp = System.currentTimeMillis()

        dao.update(exercise)
    }

    companion object {
        private const val EXERCISE_ID = "exercise"
        private const val MODE_EDIT = "mode_edit"

        const val TAG = "UploadCustomExerciseTask"

        fun start(exerciseRemoteId: String, edit : Boolean = false) {
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            val inputData = Data.Builder()
                    .putString(EXERCISE_ID, exerciseRemoteId)
                    .putBoolean(MODE_EDIT, edit)
                    .build()

            val request = OneTimeWorkRequest.Builder(UploadCustomExerciseTask::class.java)
                    .setConstraints(constraints)
                    .setInputData(inputData)
                    .build()
            WorkManager.getInstance().enqueue(request)
        }
    }
}
