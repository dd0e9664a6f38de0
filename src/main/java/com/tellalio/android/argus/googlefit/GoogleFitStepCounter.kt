package com.tellalio.android.argus.googlefit

import android.app.Activity
import com.google.android.gms.fitness.data.DataSet
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * An interface providing with public API in order to subscribe and read the steps from
 * GoogleFit data.
 *
 * Consider using [androidx.lifecycle.Lifecycle] to subscribe and unsubscribe correctly
 */
interface GoogleFitStepCounter {

    /**
     * Return step total of the day
     */
    fun readDailyStepTotal(): Maybe<DataSet>

    /**
     * @return if the GoogleFit user is subscribed to receive step count data
     */
    fun isSubscribed(): Single<Boolean>

    /**
     * Unlike the other methods, this needs an Activity. The Single emits whether step data
     * subscription is in place.
     */
    fun subscribe(activity: Activity): Single<Boolean>

    /**
     * This completes without a value and is the counterpart of subscribe.
     */
    fun unsubscribe(): Completable
}
