/*
 * Supplies the production RxJava schedulers for BaseSchedulers: the shared computation, io and
 * single pools, plus the Android main thread.
 */
package com.tellalio.android.argus

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BaseSchedulersImpl : BaseSchedulers {
    override fun computation(): Scheduler = Schedulers.computation()

    override fun main(): Scheduler = AndroidSchedulers.mainThread()

    override fun io(): Scheduler = Schedulers.io()

    override fun single(): Scheduler = Schedulers.single()
}
