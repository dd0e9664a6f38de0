/*
 * Contract for step sync back ends: subscribe if needed and then sync with a Boolean result, or
 * unsubscribe as a Completable.
 */
package com.tellalio.android.argus.tracking.steps

import android.app.Activity
import io.reactivex.Completable
import io.reactivex.Single

interface StepsSyncer {

    fun subscribeIfNeededAndSync(activity: Activity,
                                 listener: AsyncStepsUpdater.ActionListener? = null) : Single<Boolean>
    fun unsubscribe() : Completable
}
