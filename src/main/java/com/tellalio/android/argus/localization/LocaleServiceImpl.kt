/*
 * Sets the process-wide default Locale from a string resource, and the locale property reads that
 * same default back.
 */
package com.tellalio.android.argus.localization

import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.getString
import java.util.Locale

class LocaleServiceImpl : LocaleService {
    /**
     * For example, "en-US" splits into language "en" and country "US". A value without a dash
     * leaves one part, and the destructuring then throws. Parts after the second are ignored.
     */
    override fun initDefaultLocaleFromResources() {
        // The locale resource holds "<language>-<country>"
        val (lang, country) = getString(R.string.locale).split("-").dropLastWhile { it.isEmpty() }
            .toTypedArray()
        Locale.setDefault(Locale(lang, country))
    }

    override val locale: Locale
        get() = Locale.getDefault()
}
