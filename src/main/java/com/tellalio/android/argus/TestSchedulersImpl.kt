/*
 * Returns the trampoline scheduler for all four choices, so work runs on the calling thread in
 * order.
 */
package com.tellalio.android.argus

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

class TestSchedulersImpl : BaseSchedulers {
    override fun computation(): Scheduler = Schedulers.trampoline()

    override fun main(): Scheduler = Schedulers.trampoline()

    override fun io(): Scheduler = Schedulers.trampoline()

    override fun single(): Scheduler = Schedulers.trampoline()

}
