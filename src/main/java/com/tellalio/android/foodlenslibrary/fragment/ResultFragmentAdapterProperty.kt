/*
 * Exposes ResultFragment's adapter as a mutable property reference bound to one fragment instance,
 * and both get and set cast the stored receiver back to ResultFragment.
 */
package com.tellalio.android.foodlenslibrary.fragment

import com.tellalio.android.foodlenslibrary.adapter.ResultListAdapter
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Property reference to the fragment's result list adapter.
 */
internal class ResultFragmentAdapterProperty(
    fragment: ResultFragment,
) : MutablePropertyReference0Impl(
        fragment,
        ResultFragment::class.java,
        "adapter",
        "getAdapter()Lcom/tellalio/android/foodlenslibrary/adapter/ResultListAdapter;",
        0,
    ) {
    override fun get() = (receiver as ResultFragment).adapter

    /**
     * Throws unless value is a ResultListAdapter, and null fails the cast as well.
     */
    override fun set(value: Any?) {
        (receiver as ResultFragment).adapter = value as ResultListAdapter
    }
}
