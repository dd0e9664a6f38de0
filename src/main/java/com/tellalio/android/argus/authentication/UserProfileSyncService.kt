/*
 * Uploads a local user profile in the background through WorkManager. The companion serializes the
 * profile to JSON, cancels any pending tagged job, and enqueues a one-time request that needs a
 * network connection. When the worker runs, doWork parses the JSON, uploads it, and writes the
 * server's version back to the repository if it differs. Every request shares USER_JOB_TAG, so a
 * new start replaces unfinished ones and listenForWork can observe them all.
 */
package com.tellalio.android.argus.authentication

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.logOnError
import com.google.gson.Gson

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class UserProfileSyncService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    /**
     * Missing input or JSON that cannot be parsed ends in failure, not retry, because running
     * again would not change the input.
     */
    override fun doWork(): Result {
        val userString = inputData.getString(USER_STRING)
                ?: return Result.failure()


        return try {
            val user: UserProfile = gson.fromJson(userString, UserProfile::class.java)
            uploadUser(user)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "failed to read input")
            Result.failure()
        }
    }

    /**
     * With no default session the job fails outright. An exception during upload returns retry, so
     * WorkManager schedules the job again with the same input.
     */
    private fun uploadUser(user: UserProfile): Result {
        val session = SessionController.getDefaultSession()
                ?: return Result.failure()

        try {
            val serverUser = ProfileUploader.uploadUserProfileSynchronously(session, user)
            // Compares by UserProfile equality. Only a differing server copy is written back, so
            // an unchanged profile causes no local update.
            if (user != serverUser) {
                Log.d(LOG_TAG, "Server value is different than local, should update!")
                updateUserInMainThread(serverUser)
            } else {
                Log.d(LOG_TAG, "Server value is same as local, everything is fine")
            }
            return Result.success()
        } catch (e: Throwable) {
            Log.d(LOG_TAG, "Failed to upload user, lets retry! \nCause: ${e.message} \nStacktrace ${e.stackTrace.contentToString()}")
            return Result.retry()
        }

    }

    private fun updateUserInMainThread(serverUser: UserProfile) {
        // The action runs when subscribe is called. observeOn moves only the completion and error
        // callbacks onto the Android main thread.
        Completable.fromAction {
            Log.d(LOG_TAG, "Updating local user in main thread!")
            TestProfileRepositoryImpl.updateUser(serverUser, true, true)
            Log.d(LOG_TAG, "Updated user in main thread!")
        }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d(LOG_TAG, "Finished updating user in main thread")
                }, logOnError)

    }

    companion object {
        private const val LOG_TAG = "UserProfileSyncService"
        private const val USER_STRING = "user_string"
        private const val USER_JOB_TAG = "user_job"
        const val INSTANT_TAG = "instant"

        /**
         * Delays are in minutes, because createOneTimeRequestBuilder applies TimeUnit.MINUTES. A
         * normal start waits one minute and an instant start waits zero.
         */
        private const val INITIAL_DELAY = 1L
        private const val INITIAL_DELAY_INSTANT = 0L

        private val gson = Gson()

        /**
         * Sends instant requests to startInstant and all others to the one-minute delayed start.
         */
        internal fun start(profile: UserProfile, instant: Boolean) {
            if (instant)
                startInstant(profile)
            else
                start(profile)
        }

        internal fun startInstant(profile: UserProfile) {
            // Cancelling first leaves at most the newest profile upload queued, so an older
            // snapshot never overwrites a later one.
            cancelAllRequests()
            val data = createData(profile)
            createOneTimeInstantRequestBuilder(createConstraints(), data).build().also {
                WorkManager.getInstance().enqueue(it)
            }
        }

        internal fun start(profile: UserProfile) {
            cancelAllRequests()
            val data = createData(profile)
            createOneTimeRequestBuilder(createConstraints(), data, INITIAL_DELAY).build().also {
                WorkManager.getInstance().enqueue(it)
            }
        }

        private fun createOneTimeRequestBuilder(constraints: Constraints, data: Data, initialDelay: Long) =
                OneTimeWorkRequest.Builder(UserProfileSyncService::class.java)
                        .setInitialDelay(initialDelay, TimeUnit.MINUTES)
                        .setConstraints(constraints)
                        .setInputData(data)
                        .addTag(USER_JOB_TAG)

        /**
         * Adds INSTANT_TAG as well as USER_JOB_TAG, so instant jobs can be told apart while still
         * being cancelled by cancelAllRequests.
         */
        private fun createOneTimeInstantRequestBuilder(constraints: Constraints, data: Data) =
                createOneTimeRequestBuilder(constraints, data, INITIAL_DELAY_INSTANT)
                        .addTag(INSTANT_TAG)

        private fun createData(profile: UserProfile): Data {
            return Data.Builder()
                    .putString(USER_STRING, gson.toJson(profile))
                    .build()
        }

        /**
         * The request waits until any network connection is available, and only then does the
         * delay count toward running the job.
         */
        private fun createConstraints(): Constraints {
            return Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
        }

        fun cancelAllRequests() {
            WorkManager.getInstance().cancelAllWorkByTag(USER_JOB_TAG)
        }

        /**
         * Observes the state of every job tagged USER_JOB_TAG, bound to the owner's lifecycle.
         */
        fun listenForWork(owner: LifecycleOwner, observer: Observer<List<WorkInfo>>) {
            WorkManager.getInstance().getWorkInfosByTagLiveData(USER_JOB_TAG).observe(owner, observer)
        }
    }

    enum class Action {
        UPDATE
    }
}
