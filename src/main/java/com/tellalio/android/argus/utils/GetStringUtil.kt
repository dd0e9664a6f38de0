/*
 * Resolves string resources through the app-wide context, so callers need no Context of their own.
 */
package com.tellalio.android.argus.utils

import androidx.annotation.StringRes

fun getString(@StringRes res: Int) = AppContextProvider.getContext().getString(res)

fun getString(@StringRes res: Int, vararg formatArgs: Any) = AppContextProvider.getContext().getString(res, *formatArgs)
