/*
 * Callback that LooperAwareObservable invokes, passing itself and the notified data.
 */
package com.tellalio.android.argus.utils

interface Observer<T> {
    fun update(observable: LooperAwareObservable<T>, data: T)
}
