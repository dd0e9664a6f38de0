/*
 * Exposes ResultFragment's root view as a mutable property reference bound to one fragment, and
 * get and set cast the receiver back to read or write root.
 */
package com.tellalio.android.foodlenslibrary.fragment

import android.view.View
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Property reference to the fragment's root view.
 */
internal class ResultFragmentRootProperty(
    fragment: ResultFragment,
) : MutablePropertyReference0Impl(
        fragment,
        ResultFragment::class.java,
        "root",
        "getRoot()Landroid/view/View;",
        0,
    ) {
    override fun get() = (receiver as ResultFragment).root

    override fun set(value: Any?) {
        (receiver as ResultFragment).root = value as View
    }
}
