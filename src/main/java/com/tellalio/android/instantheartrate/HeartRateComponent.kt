/*
 * Contract for starting a measurement that streams Events, and for stopping it.
 */
package com.tellalio.android.instantheartrate

import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue

interface HeartRateComponent {

    interface Event

    @CheckReturnValue
    fun startMeasuring(): Observable<Event>

    fun stopMeasuring()
}
