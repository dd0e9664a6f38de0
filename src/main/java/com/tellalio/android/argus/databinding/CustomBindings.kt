/*
 * Data-binding adapters that set a view's visibility from a Boolean; hidden views are either
 * removed from layout or keep their space.
 */
package com.tellalio.android.argus.databinding

import android.view.View
import androidx.databinding.BindingAdapter

@BindingAdapter("android:visible")
fun View.isVisible(param: Boolean) {
    visibility = if (param) View.VISIBLE else View.GONE
}

@BindingAdapter("android:invisible")
fun View.isInvisible(param: Boolean) {
    visibility = if (param) View.INVISIBLE else View.VISIBLE
}
