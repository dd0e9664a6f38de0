package com.tellalio.android.argus.utils.framework

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.Observable
import io.reactivex.disposables.Disposable

/**
 * Base class for activities, which exposes single source of disposable interface
 * for creating/destroying disposable resources.
 */
abstract class DisposableActivity : AppCompatActivity(), DisposableView {

    /**
     * Actions run in the order they were registered. The list is never cleared, and each lambda's
     * return value is ignored.
     */
    private val onDetachActions: MutableList<() -> Any> = mutableListOf()

    /**
     * Disposes all disposable resources created in the activity.
     *
     * @see registerDetachActions and also extensions for disposables
     */
    override fun onDestroy() {
        // Runs before super.onDestroy(). If one action throws, the later actions and the
        // superclass call are skipped.
        onDetachActions.forEach { it() }
        super.onDestroy()
    }

    /**
     * Registers list of actions that must be executed when the activity is destroyed.
     *
     * @param onDetachAction: list of actions to be executed when the activity is destroyed
     */
    @Synchronized
    override fun registerDetachActions(vararg onDetachAction: () -> Any) {
        onDetachActions.addAll(onDetachAction)
    }

    /**
     * Registers single action that must be executed when the activity is destroyed.
     *
     * @param onDetachAction: actions to be executed when the activity is destroyed
     */
    @Synchronized
    override fun registerDetachAction(onDetachAction: () -> Any) {
        // Re-enters the synchronized registerDetachActions. The monitor is reentrant, so this
        // cannot deadlock.
        registerDetachActions(onDetachAction)
    }

    /**
     * Helper method for disposing callback once the activity is destroyed.
     */
    @Synchronized
    override fun Disposable.disposeOnDestroy() {
        registerDetachAction { this.dispose() }
    }

    /**
     * Helper method for removing callback once the activity is destroyed.
     */
    @Synchronized
    override fun Observable.subscribeTillDestroy(callback: Observable.OnPropertyChangedCallback) {
        // The callback is attached now. The lambda captures this same instance, so the later
        // removal targets exactly it.
        this.addOnPropertyChangedCallback(callback)
        registerDetachAction {
            this.removeOnPropertyChangedCallback(callback)
        }
    }

    // The call form disposeOnDestroy(disposable) that subclasses use; its JVM name differs from the
    // extension's, which compiles to the same signature.
    @JvmName("disposeOnDestroyDisposable")
    fun disposeOnDestroy(disposable: Disposable) {
        disposable.disposeOnDestroy()
    }
}
