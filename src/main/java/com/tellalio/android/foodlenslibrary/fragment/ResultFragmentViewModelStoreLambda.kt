package com.tellalio.android.foodlenslibrary.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

/**
 * Returns the view model store of the owner produced by [ownerProducer].
 */
class ResultFragmentViewModelStoreLambda(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : Lambda<ViewModelStore>(0), Function0<ViewModelStore> {
    /**
     * Calls ownerProducer on every invocation; the owner is never cached here.
     */
    override fun invoke() = ownerProducer().viewModelStore
}
