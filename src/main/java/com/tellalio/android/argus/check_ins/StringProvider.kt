/*
 * Resolves string resources through the context from AppContextProvider, so code with no Context
 * at hand, such as enum initialisers, can read them.
 */
package com.tellalio.android.argus.check_ins

import androidx.annotation.StringRes

import com.tellalio.android.argus.utils.AppContextProvider

class StringProvider {
    companion object {

        fun getString(@StringRes stringId: Int): String {
            return AppContextProvider.getContext().getString(stringId)
        }
    }
}
