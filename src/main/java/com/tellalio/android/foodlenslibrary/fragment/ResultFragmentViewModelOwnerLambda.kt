package com.tellalio.android.foodlenslibrary.fragment

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

/**
 * Supplies the fragment itself as the owner of its view models.
 */
class ResultFragmentViewModelOwnerLambda(
    private val thisViewModels: Fragment,
) : Lambda<Fragment>(0), Function0<Fragment> {
    /**
     * Returns the same fragment on every call, so the fragment owns its view models.
     */
    override fun invoke() = thisViewModels
}
