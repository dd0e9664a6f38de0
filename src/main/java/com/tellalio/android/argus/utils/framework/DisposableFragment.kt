package com.tellalio.android.argus.utils.framework

import androidx.databinding.Observable
import androidx.fragment.app.Fragment
import io.reactivex.disposables.Disposable

/**
 * Base class for fragment views, which exposes single source of disposable interface
 * for creating/destroying disposable resources.
 */
abstract class DisposableFragment : Fragment(), DisposableView {

    /**
     * These actions are run from onDestroyView, so they follow the view's lifetime rather than the
     * fragment's.
     */
    private val onDetachActions: MutableList<() -> Any> = mutableListOf()

    /**
     * Disposes all disposable resources created in the fragment view.
     *
     * @see registerDetachActions and also extensions for disposables
     */
    override fun onDestroyView() {
        // Runs before super.onDestroyView(), in registration order. A throwing action skips the
        // rest and the superclass call. The list is cleared afterwards, so each action runs once.
        onDetachActions.forEach { it() }
        onDetachActions.clear()
        super.onDestroyView()
    }

    /**
     * Registers list of actions that must be executed when the view is disposed.
     *
     * @param onDetachAction: list of actions to be executed when the view is disposed
     */
    @Synchronized
    override fun registerDetachActions(vararg onDetachAction: () -> Any) {
        onDetachActions.addAll(onDetachAction)
    }

    /**
     * Registers single action that must be executed when the view is disposed.
     *
     * @param onDetachAction: actions to be executed when the view is disposed
     */
    @Synchronized
    override fun registerDetachAction(onDetachAction: () -> Any) {
        registerDetachActions(onDetachAction)
    }

    /**
     * Helper method for disposing callback once the fragment view is disposed.
     */
    override fun Disposable.disposeOnDestroy() {
        // Not synchronized itself; the locking happens in disposeOnDetach.
        disposeOnDetach()
    }

    /**
     * Helper method for disposing callback once the view is detached.
     */
    @Synchronized
    fun Disposable.disposeOnDetach() {
        registerDetachAction { this.dispose() }
    }

    /**
     * Helper method for removing callback once the fragment view is disposed.
     */
    override fun Observable.subscribeTillDestroy(callback: Observable.OnPropertyChangedCallback) {
        // For a fragment, destroy means the view is destroyed, so this is the same as
        // subscribeTillDetach.
        this.subscribeTillDetach(callback)
    }

    /**
     * Helper method for removing callback once the view is detached.
     */
    @Synchronized
    fun Observable.subscribeTillDetach(callback: Observable.OnPropertyChangedCallback) {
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

    // The call form disposeOnDetach(disposable) that subclasses use (see disposeOnDestroy above).
    @JvmName("disposeOnDetachDisposable")
    fun disposeOnDetach(disposable: Disposable) {
        disposable.disposeOnDetach()
    }
}
