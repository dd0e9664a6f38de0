/*
 * Exposes DrawerBinder to layout XML as two data binding attributes, taking the view first as
 * binding adapters do and passing both arguments on unchanged.
 */
@file:JvmName("DrawerBinderKt")

package com.tellalio.android.argus.v3logger.drawer

import android.widget.TextView

import androidx.databinding.BindingAdapter

import com.tellalio.android.argus.v3logger.CategoryModel

@BindingAdapter("android:bindDrawerItemName")
fun bindItemName(textView: TextView, item: CategoryModel) {
    DrawerBinder.bindItemName(item, textView)
}

@BindingAdapter("android:bindDrawerItemValue")
fun bindItemValue(textView: TextView, item: CategoryModel) {
    DrawerBinder.bindItemValue(item, textView)
}
