/*
 * Abstracts reading the current locale and setting the default locale from resources.
 */
package com.tellalio.android.argus.localization

import java.util.Locale

interface LocaleService {
    val locale: Locale

    fun initDefaultLocaleFromResources()
}
