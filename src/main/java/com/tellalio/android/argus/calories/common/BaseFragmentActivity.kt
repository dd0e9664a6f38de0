package com.tellalio.android.argus.calories.common

import com.tellalio.android.argus.utils.framework.DisposableActivity
import io.reactivex.disposables.Disposable

/**
 * Base of the app's activities that host fragments: subscriptions handed to disposeOnDestroy end
 * with the activity.
 */
abstract class BaseFragmentActivity : DisposableActivity() {

    // The JVM name differs from that of the inherited Disposable.disposeOnDestroy() extension, which
    // compiles to the same signature.
    @JvmName("disposeOnDestroyDisposable")
    fun disposeOnDestroy(disposable: Disposable) {
        disposable.disposeOnDestroy()
    }
}
