/*
 * Returns the ViewModelStore of whatever owner the given producer supplies, and calls the producer
 * again on each invocation.
 */
package com.tellalio.android.instantheartrate

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelStoreProducer(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStore {
    override fun invoke() = ownerProducer().viewModelStore
}
