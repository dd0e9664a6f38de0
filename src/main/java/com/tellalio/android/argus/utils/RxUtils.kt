/*
 * Wraps RxJava Maybe, Observable, Single and Completable chains in two ways. The io and computing
 * helpers pass each chain through compose with the SchedulersHelper transformer for that type and
 * that name. The withLoading helpers tie a Loadable to the stream's life: showLoading runs at
 * subscribe, and hideLoading runs when the stream ends with an error or with its final signal.
 */
package com.tellalio.android.argus.utils

import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.common.Loadable

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

/**
 * compose hands the whole Maybe to the SchedulersHelper transformer and returns what it builds, so
 * the result has whatever scheduling that transformer sets up; every io and computing helper here
 * follows this pattern.
 */
fun <T> Maybe<T>.ioMaybe(): Maybe<T> = compose(SchedulersHelper.ioMaybe())

fun <T> Observable<T>.ioObservable(): Observable<T> = compose(SchedulersHelper.ioObservable())

fun <T> Single<T>.ioSingle(): Single<T> = compose(SchedulersHelper.ioSingle())

fun Completable.ioCompletable(): Completable = compose(SchedulersHelper.ioCompletable())

// The same helpers in the call form several files use; their JVM names differ from the extensions'.
@JvmName("ioSingleOf")
fun <T> ioSingle(single: Single<T>): Single<T> = single.ioSingle()

@JvmName("ioCompletableOf")
fun ioCompletable(completable: Completable): Completable = completable.ioCompletable()

@JvmName("ioMaybeOf")
fun <T> ioMaybe(maybe: Maybe<T>): Maybe<T> = maybe.ioMaybe()

/**
 * Same compose pattern as the io helpers, but it uses the computing transformers from
 * SchedulersHelper.
 */
fun <T> Maybe<T>.computingMaybe(): Maybe<T> = compose(SchedulersHelper.computingMaybe())

fun <T> Observable<T>.computingObservable(): Observable<T> = compose(SchedulersHelper.computingObservable())

fun <T> Single<T>.computingSingle(): Single<T> = compose(SchedulersHelper.computingSingle())

@JvmName("computingSingleOf")
fun <T> computingSingle(single: Single<T>): Single<T> = single.computingSingle()

fun Completable.computingCompletable(): Completable = compose(SchedulersHelper.computingCompletable())

/**
 * A Single ends with exactly one success or one error, so hooking hideLoading to both covers every
 * normal end after showLoading.
 */
fun <T> Single<T>.withLoading(loadable: Loadable): Single<T> {
    return this
            .doOnSubscribe { loadable.showLoading() }
            .doOnError { loadable.hideLoading() }
            .doOnSuccess { loadable.hideLoading() }
}

/**
 * An Observable can emit many items, so hideLoading waits for onComplete or onError rather than
 * the first item; a stream that never terminates keeps loading shown.
 */
fun <T> Observable<T>.withLoading(loadable: Loadable): Observable<T> {
    return this
            .doOnSubscribe { loadable.showLoading() }
            .doOnError { loadable.hideLoading() }
            .doOnComplete { loadable.hideLoading() }
}

/**
 * An empty Maybe completes without onSuccess, so hideLoading is also called on completion.
 */
fun <T> Maybe<T>.withLoading(loadable: Loadable): Maybe<T> {
    return this
            .doOnSubscribe { loadable.showLoading() }
            .doOnError { loadable.hideLoading() }
            .doOnSuccess { loadable.hideLoading() }
            .doOnComplete { loadable.hideLoading() }
}

/**
 * A Completable signals only onComplete or onError, so hideLoading is attached to those two.
 */
fun Completable.withLoading(loadable: Loadable): Completable {
    return this
            .doOnSubscribe { loadable.showLoading() }
            .doOnError { loadable.hideLoading() }
            .doOnComplete { loadable.hideLoading() }
}
