package com.tellalio.android.argus.calories.common

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.framework.DisposableActivity

/**
 * Base of the app's activities that host fragments: subscriptions handed to disposeOnDestroy end
 * with the activity.
 *
 * Fragments are shown one at a time in the layout's R.id.activity_with_fragment_container. The first
 * pushed fragment is the root; later ones go on the back stack, so pop() or Back returns to the one
 * they replaced, and pop() on the root closes the activity.
 */
abstract class BaseFragmentActivity : DisposableActivity() {

    val activeFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.activity_with_fragment_container)

    fun push(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.activity_with_fragment_container, fragment)
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        if (activeFragment != null) transaction.addToBackStack(null)
        transaction.commitAllowingStateLoss()
    }

    /** The animation flag is not used: every push opens with the standard fragment transition. */
    fun push(fragment: Fragment, animated: Boolean) {
        push(fragment)
    }

    /** Pushes the fragment and shows the title in the toolbar, where the layout has one. */
    fun push(fragment: Fragment, title: String) {
        findViewById<TextView>(R.id.activity_with_fragment_toolbar_textview)?.text = title
        push(fragment)
    }

    fun pop() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    /** A BaseFragment on screen decides whether the default Back handling runs. */
    override fun onBackPressed() {
        val fragment = activeFragment
        if (fragment !is BaseFragment || fragment.onBackPressed()) {
            super.onBackPressed()
        }
    }
}
