package com.tellalio.android.argus.calories.common

import com.tellalio.android.argus.utils.framework.DisposableFragment

/**
 * Base of the app's fragments: subscriptions handed to disposeOnDetach end with the fragment's
 * view.
 */
abstract class BaseFragment : DisposableFragment()
