/*
 * Turns an HTML string into a Spanned, using the legacy-mode parser on Android N and later and the
 * deprecated single-argument parser on earlier versions.
 */
@file:JvmName("GlucoseContinuousGraphFragmentKt")

package com.tellalio.android.argus.check_ins.details.sections.fragments

import android.os.Build
import android.text.Html
import android.text.Spanned

fun String.toSpanned(): Spanned {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY);
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(this);
    }
}
