package com.tellalio.android.argus.utils.framework

import androidx.databinding.Observable
import io.reactivex.disposables.Disposable

/**
 * Any object, which exposes a state which must be cleaned
 * up once certain action occurs during the lifetime of the object.
 * (Kinda implementation of the RAII idiom).
 */
interface DisposableComponent {
    /**
     * Disposable state creation methods
     */

    /**
     * Registers list of actions that must be executed when the parent object detaches itself.
     *
     * @param onDetachAction: list of actions to be executed when the view is disposed
     */
    fun registerDetachActions(vararg onDetachAction: () -> Any)

    /**
     * Registers single action that must be executed when the parent object detaches itself.
     *
     * @param onDetachAction: actions to be executed when the view is disposed
     */
    fun registerDetachAction(onDetachAction: () -> Any)

    /**
     * Helper method for disposing callback once the object parent object detaches itself.
     */
    fun Disposable.disposeOnDestroy()

    /**
     * Helper method for removing callback once the object parent object detaches itself.
     */
    fun Observable.subscribeTillDestroy(callback: Observable.OnPropertyChangedCallback)
}
