package com.tellalio.android.argus.utils.framework

import android.app.Application
import androidx.databinding.Observable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.Disposable

/**
 * Base class for android's view models, which exposes single interface
 * for creating/destroying disposable resources.
 */
abstract class DisposableViewModel(
        application: Application
) : AndroidViewModel(application), DisposableComponent {

    /**
     * Registered actions live until onCleared, which ends the view model's life.
     */
    private val onDetachActions: MutableList<() -> Any> = mutableListOf()

    /**
     * Disposes all disposable resources created in the view model.
     *
     * @see registerDetachActions and also extensions for disposables
     */
    override fun onCleared() {
        // Runs before super.onCleared(), in registration order. A throwing action skips the rest
        // and the superclass call.
        onDetachActions.forEach { it() }
        super.onCleared()
    }

    /**
     * Registers list of actions that must be executed when the class is disposed.
     *
     * @param onDetachAction: list of actions to be executed when the class is disposed
     */
    @Synchronized
    override fun registerDetachActions(vararg onDetachAction: () -> Any) {
        onDetachActions.addAll(onDetachAction)
    }

    /**
     * Registers single action that must be executed when the class is disposed.
     *
     * @param onDetachAction: actions to be executed when the class is disposed
     */
    @Synchronized
    override fun registerDetachAction(onDetachAction: () -> Any) {
        registerDetachActions(onDetachAction)
    }

    /**
     * Helper method for disposing callback once the class is disposed.
     */
    @Synchronized
    fun Disposable.disposeOnDetach() {
        registerDetachAction { this.dispose() }
    }

    /**
     * Helper method for removing callback once the class is detached.
     */
    @Synchronized
    fun Observable.subscribeTillDetach(callback: Observable.OnPropertyChangedCallback) {
        this.addOnPropertyChangedCallback(callback)
        registerDetachAction {
            this.removeOnPropertyChangedCallback(callback)
        }
    }

    /**
     * Notifies live data observers with the current data wrapped in the ``MutableLiveData``
     */
    fun <T> MutableLiveData<T>.notifyObserver() {
        // Setting the same value still notifies observers, because setValue does not compare the
        // old and new values. This is useful after the held object was changed in place. Like
        // setValue, it must be called on the main thread.
        this.value = this.value
    }

    /**
     * Helper method for disposing callback once the class is disposed.
     */
    override fun Disposable.disposeOnDestroy() {
        // For a view model, destroy means onCleared, so this delegates to the synchronized
        // disposeOnDetach.
        disposeOnDetach()
    }

    /**
     * Helper method for removing callback once the class is disposed.
     */
    override fun Observable.subscribeTillDestroy(callback: Observable.OnPropertyChangedCallback) {
        this.subscribeTillDetach(callback)
    }

    // The call form disposeOnDestroy(disposable) that subclasses use; its JVM name differs from the
    // extension's, which compiles to the same signature.
    @JvmName("disposeOnDestroyDisposable")
    fun disposeOnDestroy(disposable: Disposable) {
        disposable.disposeOnDestroy()
    }

    // The call form disposeOnDetach(disposable) that subclasses use (see disposeOnDestroy above).
    @JvmName("disposeOnDetachDisposable")
    fun disposeOnDetach(disposable: Disposable) {
        disposable.disposeOnDetach()
    }
}
