/*
 * Reads today's step total from GoogleFitStepCounter and reports it two ways: as a
 * StepsPingRequest sent through API, and through a StepsCheckInSyncer that works against an
 * ICheckInsSyncService bound by CheckinsSyncServiceConnectionHelper. The public entry point first
 * checks the subscription and, if it is missing, subscribes through the activity before syncing.
 * Each sync path creates its own helper, connects, and passes the second element of the connection
 * down. It unbinds after the step work completes or errors. A total of zero steps sends nothing.
 */
package com.tellalio.android.argus.tracking.steps

import android.app.Activity
import android.content.Context
import android.util.Pair
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.StepsPingRequest
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService
import com.tellalio.android.argus.googlefit.GoogleFitStepCounter
import com.tellalio.android.argus.googlefit.GoogleFitStepCounterImpl
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.Field
import io.reactivex.Completable
import io.reactivex.Single
import java.util.GregorianCalendar
import java.util.Locale

class GoogleFitStepsSyncer(

        private val context: Context = AppContextProvider.getContext(),
        private val googleFitStepCounter: GoogleFitStepCounter = GoogleFitStepCounterImpl()

) : StepsSyncer {

    companion object {
        val LOG_TAG = GoogleFitStepsSyncer::class.java.name
    }

    /**
     * Emits true once a sync has been dispatched and false when a needed subscription does not
     * succeed. Errors from the subscription check, the connection or the step read pass
     * downstream.
     */
    override fun subscribeIfNeededAndSync(activity: Activity,
                                          listener: AsyncStepsUpdater.ActionListener?) : Single<Boolean> {
        Log.d(LOG_TAG, "subscribeIfNeededAndSync")

        return isSubscribed().flatMap {
            if (it) {
                Log.d(LOG_TAG, "subscribeIfNeededAndSync is subscribed so sync")
                sync().toSingleDefault(true)
            } else {
                Log.d(LOG_TAG, "subscribeIfNeededAndSync is not subscribed so subscribeAndSync")
                subscribeAndSync(activity, listener)
            }
        }
    }

    private fun subscribeAndSync(activity: Activity,
                                 listener: AsyncStepsUpdater.ActionListener?) : Single<Boolean> {
        // The helper is created before it is known whether a connection will be made. When the
        // subscription fails, the helper is never connected and so is never unbound.
        val helper = CheckinsSyncServiceConnectionHelper(context)
        return googleFitStepCounter.subscribe(activity)
                .flatMap { subscriptionSuccessful ->
                    if (subscriptionSuccessful) {
                        helper.connect()
                    } else {
                        // The next flatMap tells this false apart from a connection by its Boolean
                        // type and ends the chain with false.
                        Single.just(false)
                    }
                }
                .flatMap { connection ->
                    when (connection) {
                        is Boolean -> Single.just(false)
                        else -> sync((connection as Pair<*, *>).second as ICheckInsSyncService?, listener)
                                .doOnComplete {
                                    Log.d(LOG_TAG, "sync success")
                                    helper.unbindService()
                                }
                                .doOnError { helper.unbindService() }
                                .toSingleDefault(true)
                    }
                }
    }

    /**
     * Used when already subscribed: binds the check-ins service for this one sync and unbinds it
     * on completion or on error.
     */
    private fun sync(): Completable {
        val helper = CheckinsSyncServiceConnectionHelper(context)
        return helper.connect().flatMapCompletable { connection ->
            sync(connection.second, null)
                    .doOnError { helper.unbindService() }
                    .doOnComplete {
                        Log.d(LOG_TAG, "sync success")
                        helper.unbindService()
                    }
        }
    }

    /**
     * The Completable completes once syncSteps returns, which happens after it has started the
     * ping and queued the check-in update, not when they finish. A null syncService makes the
     * check-in part do nothing.
     */
    private fun sync(syncService: ICheckInsSyncService?,
                     actionListener: AsyncStepsUpdater.ActionListener?) : Completable {
        return googleFitStepCounter.readDailyStepTotal()
                .flatMapCompletable {
                    val steps = getSteps(it)

                    Log.d(LOG_TAG, "Got steps ${steps}")

                    // Zero steps, including an empty data set, skip both the ping and the check-in
                    // update.
                    if (validateSteps(steps)) {
                        syncSteps(steps,
                                StepsCheckInSyncer.Default(context, syncService),
                                actionListener)
                    }
                    Completable.complete()
                }
    }

    private fun isSubscribed() : Single<Boolean> {
        return googleFitStepCounter.isSubscribed()
    }

    override fun unsubscribe(): Completable = googleFitStepCounter.unsubscribe()

    private fun syncSteps(steps: Int,
                          stepsSyncer: StepsCheckInSyncer,
                          actionListener: AsyncStepsUpdater.ActionListener?) {
        // These two midnights bound today's span, while the check-in window itself runs from
        // today's midnight to the current time.
        val todaysMidnightTimestamp = DateUtils.getTodaysMidnightTimestamp()
        val tommorowsMidnightTimestamp = DateUtils.getTommorowsMidnightTimestamp()

        val defaultSession = SessionController.getDefaultSession()
        val localDate = GregorianCalendar.getInstance(Locale.getDefault())
        // This is computed from the current time and zone before localDate is moved to tomorrow's
        // midnight below.
        val timestampInDays = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(
                localDate.timeInMillis, localDate.timeZone
        )

        localDate.timeInMillis = tommorowsMidnightTimestamp

        // The offset is taken at tomorrow's midnight, so it includes any daylight-saving change in
        // force then. It becomes a Double so that fractional zones survive the division:
        // 19,800,000 ms over a 3,600,000 ms hour gives 5.5.
        val timeZoneOffsetInMilliseconds = localDate.timeZone.getOffset(
                tommorowsMidnightTimestamp
        ).toDouble()
        val timeZoneOffset = timeZoneOffsetInMilliseconds / DateUtils.HOUR_IN_MILISECONDS

        // A single timestamp is shared by the ping and the end of the check-in window, so both
        // report the same moment.
        val currentTimeMillis = System.currentTimeMillis()

        // A failed ping is only logged and a successful one ignored, so a lost ping does not stop
        // the check-in sync below.
        API.getInstance().asyncCallRequest(
                StepsPingRequest(
                        defaultSession,
                        steps,
                        timestampInDays,
                        currentTimeMillis,
                        timeZoneOffset
                ),
                object : API.OnAPIAsyncResponse<Boolean> {

                    override fun onAPIRequestFailure(request: APIRequest<Boolean>,
                                                     exception: APIException) {
                        Log.w(LOG_TAG, "Error occurred while sending steps ping request", exception)
                    }

                    override fun onAPIRequestSuccess(request: APIRequest<Boolean>,
                                                     response: Boolean?) {
                        // Nothing to do.
                    }
                }
        )

        // The whole daily total goes in as one StepSpanData from today's midnight to tomorrow's,
        // keyed by tomorrow's midnight, with live set to true.
        stepsSyncer.sync(
                timestampInDays,
                todaysMidnightTimestamp,
                currentTimeMillis,
                steps,
                sortedMapOf(tommorowsMidnightTimestamp to StepSpanData(steps, todaysMidnightTimestamp, tommorowsMidnightTimestamp)),
                true,
                actionListener
        )
    }

    /**
     * Only the first data point is read. A DataSet with no points yields 0, which validateSteps
     * then rejects.
     */
    private fun getSteps(it: DataSet): Int {
        var steps = 0
        val dataPoints = it.getDataPoints()
        if (!dataPoints.isEmpty()) {
            steps = dataPoints[0].getValue(Field.FIELD_STEPS).asInt()
        }
        return steps
    }

    private fun validateSteps(steps: Int) = steps != 0

}
