package com.tellalio.android.argus.calories.common

import com.tellalio.android.argus.utils.framework.DisposableFragment

/**
 * Base of the app's fragments: subscriptions handed to disposeOnDetach end with the fragment's
 * view.
 */
open class BaseFragment : DisposableFragment() {

    /** The hosting activity, which shows this fragment and its successors. */
    val parent: BaseFragmentActivity
        get() = activity as BaseFragmentActivity

    /** Whether the screen hides its toolbar back arrow; the workout plan screens read it. */
    var hideBackButton: Boolean = false

    /** Returns whether the activity goes on with its default Back handling. */
    open fun onBackPressed(): Boolean = true
}
