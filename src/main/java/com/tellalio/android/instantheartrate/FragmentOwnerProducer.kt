/*
 * Wraps one fixed Fragment as a function that returns that same Fragment on every call.
 */
package com.tellalio.android.instantheartrate

import androidx.fragment.app.Fragment

private class FragmentOwnerProducer(private val thisViewModels: Fragment) : () -> Fragment {
    override fun invoke() = thisViewModels
}
