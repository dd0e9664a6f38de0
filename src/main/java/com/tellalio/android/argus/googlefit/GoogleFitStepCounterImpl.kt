/*
 * Wraps the fitness recording and history clients in RxJava types so callers can subscribe to step
 * data, unsubscribe from it, check it and read it. The injected GoogleFitService gates subscribe
 * and isSubscribed through isIntegrationEnabled, and its signInAccount supplies the account that
 * every client is built with. unsubscribe and readDailyStepTotal both start from isSubscribed and
 * call a client only when it reports true. With integration disabled or no matching subscription,
 * they complete or end empty without any client call. Each body sits inside a create block, so
 * nothing runs until the returned Single, Completable or Maybe is subscribed.
 */
package com.tellalio.android.argus.googlefit

import android.app.Activity
import android.content.Context

import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.HistoryClient
import com.google.android.gms.fitness.RecordingClient
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

class GoogleFitStepCounterImpl @JvmOverloads constructor(
    private val context: Context = AppContextProvider.getContext(),
    private val googleFitService: GoogleFitService = GoogleFitServiceImpl()
) : GoogleFitStepCounter {

    /**
     * Emits true once the recording subscription for the cumulative step type succeeds. It emits
     * false without building a client when integration is disabled.
     */
    override fun subscribe(activity: Activity): Single<Boolean> {
        return Single.create { emitter ->
            if (isIntegrationEnabled) {
                Log.i(TAG, "integration is enabled!")

                // With no signed-in account this throws inside the create block, and Single.create
                // delivers that exception to the subscriber as an error.
                requireSignedInRecordingClient()
                    .subscribe(STEPS_DATA_TYPE)
                    .addOnSuccessListener {
                        Log.i(TAG, "Successfully subscribed!")
                        emitter.onSuccess(true)
                    }
                    .addOnFailureListener { exception ->
                        Log.w(TAG, "There was a problem subscribing.")
                        // A resolvable failure launches the resolution UI on the given activity
                        // with request code 6 instead of failing. Errors raised while starting it
                        // are wrapped in RuntimeException, as are all other failures.
                        if (exception is ResolvableApiException) {
                            try {
                                Log.w(TAG, "startResolutionForResult")
                                exception.startResolutionForResult(activity, 6)
                            } catch (t: Throwable) {
                                emitter.onError(RuntimeException(t))
                            }
                        } else {
                            emitter.onError(RuntimeException(exception))
                        }
                    }
            } else {
                emitter.onSuccess(false)
            }
        }
    }

    override fun unsubscribe(): Completable {
        // The client is called only when isSubscribed reported true; otherwise this completes at
        // once, so it is a no-op when nothing is subscribed.
        return isSubscribed().flatMapCompletable { alreadySubscribed ->
            Log.i(TAG, "trying to unsubscribe... alreadySubscribed=" + alreadySubscribed)

            if (alreadySubscribed) {
                Completable.create { emitter ->
                    val type = STEPS_DATA_TYPE
                    requireSignedInRecordingClient().unsubscribe(type)
                        .addOnSuccessListener {
                            Log.i(TAG, "Successfully unsubscribed for data type: $type")
                            emitter.onComplete()
                        }
                        .addOnFailureListener { exception ->
                            Log.i(TAG, "Failed to unsubscribe for data type: $type")
                            emitter.onError(exception)
                        }
                }
            } else {
                Completable.complete()
            }
        }
    }

    /**
     * Reads the daily total of TYPE_STEP_COUNT_DELTA from the history client, even though the
     * recording subscription is on the cumulative type.
     */
    override fun readDailyStepTotal(): Maybe<DataSet> {
        return isSubscribed().flatMapMaybe { alreadySubscribed ->

            Log.i(TAG, "Reading daily step total... alreadySubscribed=" + alreadySubscribed)

            if (alreadySubscribed) {
                Maybe.create<DataSet> { emitter ->
                    requireSignedInHistoryClient().readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                        .addOnSuccessListener { dataSet ->
                            emitter.onSuccess(dataSet)
                            emitter.onComplete()
                        }
                        .addOnFailureListener { exception ->
                            emitter.onError(exception)
                        }
                }
            } else {
                // When not subscribed, the Maybe completes without a value instead of erroring.
                Maybe.empty()
            }
        }
    }

    /**
     * Reports whether any listed recording subscription has the cumulative step type. A failed
     * listing is logged and mapped to false rather than an error. A missing sign-in with
     * integration enabled still errors through requireSignedInRecordingClient.
     */
    override fun isSubscribed(): Single<Boolean> {
        return Single.create { emitter ->
            val isIntegrationEnabled = isIntegrationEnabled
            Log.i(TAG, "Checking is subscribed... " + isIntegrationEnabled)

            if (isIntegrationEnabled) {
                requireSignedInRecordingClient().listSubscriptions()
                    .addOnSuccessListener { subs ->
                        val subbed = subs.any { it.dataType == STEPS_DATA_TYPE }
                        emitter.onSuccess(subbed)
                    }
                    .addOnFailureListener { exception ->
                        Log.d(exception.message)
                        emitter.onSuccess(false)
                    }
            } else {
                emitter.onSuccess(false)
            }
        }
    }

    private fun requireSignedInRecordingClient(): RecordingClient {
        return Fitness.getRecordingClient(context, requireSignedInAccount())
    }

    private fun requireSignedInHistoryClient(): HistoryClient {
        return Fitness.getHistoryClient(context, requireSignedInAccount())
    }

    /**
     * Shared by both client builders; a null account from the service becomes an
     * IllegalStateException.
     */
    private fun requireSignedInAccount(): GoogleSignInAccount {
        return getSignInAccount() ?: throw IllegalStateException("Account not signed in!")
    }

    private fun getSignInAccount(): GoogleSignInAccount? {
        return googleFitService.signInAccount
    }

    private val isIntegrationEnabled: Boolean
        get() {
            return googleFitService.isIntegrationEnabled
        }

    companion object {
        private val TAG = GoogleFitStepCounterImpl::class.java.simpleName

        /**
         * The one data type that is subscribed to, unsubscribed from and matched in isSubscribed.
         */
        private val STEPS_DATA_TYPE = DataType.TYPE_STEP_COUNT_CUMULATIVE
    }
}
