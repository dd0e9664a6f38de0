/*
 * Network storage that completes immediately without emitting, so no request is ever made.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage

import com.softwarehut.shrepository.domain.storage.WebReactiveStorage

import io.reactivex.Observable

/**
 * Storage that will not make requests
 */

internal class EmptyWebReactiveStorage<TData> : WebReactiveStorage<TData> {
  override fun readStream(id: String): Observable<TData> = Observable.empty()
}
