/*
 * Streams live cumulative step counts from the Google Fit sensors API to a step-counter listener.
 * Authorization is separate: authorize turns the first connection event from the service into
 * completion or an error. start looks up a cumulative step data source through the service's
 * signed-in account, builds a sensor request for it and registers a data point listener. That
 * listener stores each value in the companion's shared totalSteps and forwards it with the current
 * time. stop removes the registered listener and disposes the lookup subscription. Every sensors
 * client call needs a signed-in account, or an IllegalStateException is thrown.
 */
package com.tellalio.android.argus.googlefit

import android.app.Activity
import android.content.Context
import android.util.Log

import com.tellalio.android.argus.StepCounterInterface
import com.tellalio.android.argus.StepCounterInterface.OnStepCounterInterfaceChangedListener
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.logOnError
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.SensorsClient
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.request.DataSourcesRequest
import com.google.android.gms.fitness.request.OnDataPointListener
import com.google.android.gms.fitness.request.SensorRequest

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

/**
 * Either constructor falls back to the application context from AppContextProvider, and the
 * primary one to a new GoogleFitServiceImpl.
 */
class SensorsGoogleFitStepCounter @JvmOverloads constructor(
        private val context: Context = AppContextProvider.getContext(),
        private val service: GoogleFitService = GoogleFitServiceImpl()
) : StepCounterInterface {
    /**
     * Kept so stop can remove the same instance that was added; it stays null until a step data
     * source has been found.
     */
    private var onDataPointListener: OnDataPointListener? = null
    private var counterDisposable: Disposable? = null
    /**
     * Remembered so forceTrigger can re-send the total to the listener given to the last start
     * call.
     */
    private var listener: OnStepCounterInterfaceChangedListener? = null

    /**
     * Writes the companion's totalSteps, so the seed value is shared by every instance, not only
     * this one.
     */
    constructor(context: Context = AppContextProvider.getContext(), currentStepCount: Long) : this(context) {
        totalSteps = currentStepCount
    }

    /**
     * Only CONNECTED completes; every other event becomes an error naming that event. The when is
     * exhaustive, so a new event value must be handled here. Only the first event is taken, since
     * the connection stream itself never completes.
     */
    fun authorize(activity: Activity): Completable = service.enableIntegration(activity).take(1)
            .flatMapCompletable { connectionEvent: GoogleFitConnectionEvent ->
                when (connectionEvent) {
                    GoogleFitConnectionEvent.CONNECTED -> Completable.complete()
                    GoogleFitConnectionEvent.DISCONNECTED,
                    GoogleFitConnectionEvent.AUTHORIZATION_FAILURE,
                    GoogleFitConnectionEvent.PLAY_SERVICES_FAILURE,
                    GoogleFitConnectionEvent.MISSING_ANDROID_PERMISSION,
                    GoogleFitConnectionEvent.INTERNET_FAILURE ->
                        onAuthorizationError(connectionEvent)
                }
            }

    /**
     * The message names the event, e.g. "Google Fit error: INTERNET_FAILURE".
     */
    private fun onAuthorizationError(connectionEvent: GoogleFitConnectionEvent) =
            Completable.error(RuntimeException("Google Fit error: $connectionEvent"))

    @Suppress("CheckResult")
    override fun start(listener: OnStepCounterInterfaceChangedListener?) {
        this.listener = listener

        Log.d(LOG_TAG, "Counter started")

        // An empty Maybe, meaning integration is off or no source matched, reaches neither
        // consumer, so no request is built and no listener is registered.
        counterDisposable = findStepsDataSource()
                .flatMap { dataSource ->
                    Log.i(LOG_TAG, "found steps data source!")
                    Maybe.just(createSensorRequest(dataSource))
                }
                .subscribe(
                        Consumer { request ->
                            onDataPointListener = createOnDataPointListener(listener)

                            // The result of the add task is not inspected, so a failed
                            // registration is not reported here.
                            requireSignedInSensorsClient().add(request, onDataPointListener)
                                    .addOnCompleteListener { }
                        },
                        Consumer(logOnError)
                )
    }

    private fun findStepsDataSource(): Maybe<DataSource> {
        // Completes empty when integration is disabled or no source matches. A lookup failure goes
        // to logOnError, and a missing account makes the create block throw.
        return Maybe.create { emitter ->
            val integrationEnabled: Boolean = service.isIntegrationEnabled
            Log.i(LOG_TAG, "findStepsDataSource.. integrationEnabled=$integrationEnabled")
            if (integrationEnabled) {
                val request = DataSourcesRequest.Builder()
                        .setDataTypes(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                        .build()
                requireSignedInSensorsClient().findDataSources(request)
                        .addOnSuccessListener { list ->
                            val stepsSource = findStepsDataSourceOrNull(list)
                            if (stepsSource != null) {
                                emitter.onSuccess(stepsSource)
                            } else {
                                emitter.onComplete()
                            }
                        }
                        .addOnFailureListener(logOnError)
            } else {
                emitter.onComplete()
            }
        }
    }

    /**
     * Returns the first source typed as cumulative step count, or null for an empty list. The
     * request already filters on that type, so a match is normally the first entry.
     */
    private fun findStepsDataSourceOrNull(list: List<DataSource>): DataSource? {
        for (device in list) {
            Log.v(LOG_TAG, "Data source found: $device")
            Log.v(LOG_TAG, "Data Source type: " + device.dataType.name)

            if (device.dataType == DataType.TYPE_STEP_COUNT_CUMULATIVE) {
                return device
            }
        }
        return null
    }

    private fun createOnDataPointListener(
            listener: OnStepCounterInterfaceChangedListener?
    ): OnDataPointListener {
        return OnDataPointListener { dataPoint ->
            Log.v(LOG_TAG, "OnDataPointListener $dataPoint")

            // With a null listener the point is only logged and totalSteps is left unchanged.
            // Otherwise the listener gets one call per field of the point's type.
            for (field in dataPoint.dataType.fields) {
                if (listener != null) {
                    val value = dataPoint.getValue(field)
                    Log.v(LOG_TAG, "Detected DataPoint field: ${field.name}")
                    Log.v(LOG_TAG, "Detected DataPoint value: $value")
                    // The value is cumulative, so it replaces the total rather than adding to it:
                    // points of 120 and then 135 leave 135.
                    totalSteps = value.asInt().toLong()

                    val systemTimeNow = System.currentTimeMillis()

                    Log.v(LOG_TAG, "Calling step counter interface changed:. total steps: $totalSteps")
                    listener.onStepCounterInterfaceChanged(
                            this@SensorsGoogleFitStepCounter,
                            systemTimeNow,
                            totalSteps
                    )
                }
            }
        }
    }

    /**
     * Asks for samples about every 2 seconds and lets delivery be batched for up to 8 seconds.
     */
    private fun createSensorRequest(dataSource: DataSource): SensorRequest {
        return SensorRequest.Builder()
                .setDataSource(dataSource)
                .setDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .setSamplingRate((2).toLong(), TimeUnit.SECONDS)
                .setMaxDeliveryLatency(8, TimeUnit.SECONDS)
                .build()
    }

    /**
     * Without a listener the data point listener still gets registered, but it ignores every value
     * it receives.
     */
    override fun start() {
        start(null)
    }

    override fun stop() {
        // Removal is skipped when integration has since been disabled. The dispose call still
        // stops a lookup that has not finished.
        if (service.isIntegrationEnabled && onDataPointListener != null) {
            Log.v(LOG_TAG, "removed onDataPointListener")
            requireSignedInSensorsClient().remove(onDataPointListener)
        }
        counterDisposable?.dispose()
    }

    /**
     * Re-sends the shared total stamped with the current time, and does nothing if start was given
     * no listener.
     */
    override fun forceTrigger() {
        Log.v(LOG_TAG, "forceTrigger")
        if (listener != null) {
            listener?.onStepCounterInterfaceChanged(
                    this@SensorsGoogleFitStepCounter,
                    System.currentTimeMillis(),
                    totalSteps
            )
        }
    }

    override fun getName(): String? {
        return "GFit"
    }

    /**
     * Builds a client for the service's current account on each call and throws
     * IllegalStateException when no account is signed in.
     */
    private fun requireSignedInSensorsClient(): SensorsClient {
        return Fitness.getSensorsClient(context, requireSignedInAccount())
    }

    private fun requireSignedInAccount(): GoogleSignInAccount {
        return getSignInAccount() ?: throw IllegalStateException("Account not signed in!")
    }

    private fun getSignInAccount(): GoogleSignInAccount? {
        return service.signInAccount
    }

    companion object {
        const val GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION = 1

        private const val LOG_TAG = "SensorsGoogleFitStepCounter"

        @JvmStatic
        var totalSteps = 0L
            private set

        @JvmStatic
        fun isSupported(context: Context): Boolean {
            // Ignores the context and returns true.
            return true
        }
    }

}
