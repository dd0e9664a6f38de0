/*
 * Declares accessors that an implementation fills with RxJava Schedulers for four kinds of work.
 */
package com.tellalio.android.argus

import io.reactivex.Scheduler

interface BaseSchedulers {
    fun computation(): Scheduler
    fun io(): Scheduler
    fun single(): Scheduler
    fun main(): Scheduler
}
