package com.tellalio.android.argus.calories.common

import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.framework.DisposableActivity

/**
 * Base of the app's activities that host fragments: subscriptions handed to disposeOnDestroy end
 * with the activity.
 */
abstract class BaseFragmentActivity : DisposableActivity() {


    /** Shows the fragment in the layout's fragment container, in place of the one shown before. */
    fun push(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.activity_with_fragment_container, fragment)
                .commitAllowingStateLoss()
    }
}
