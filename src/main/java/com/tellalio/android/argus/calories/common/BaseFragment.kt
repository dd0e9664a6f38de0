package com.tellalio.android.argus.calories.common

import com.tellalio.android.argus.utils.framework.DisposableFragment
import io.reactivex.disposables.Disposable

/**
 * Base of the app's fragments: subscriptions handed to disposeOnDetach end with the fragment's
 * view.
 */
abstract class BaseFragment : DisposableFragment() {

    // The JVM name differs from that of the inherited Disposable.disposeOnDetach() extension, which
    // compiles to the same signature.
    @JvmName("disposeOnDetachDisposable")
    fun disposeOnDetach(disposable: Disposable) {
        disposable.disposeOnDetach()
    }
}
