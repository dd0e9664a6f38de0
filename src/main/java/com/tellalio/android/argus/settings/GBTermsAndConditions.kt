package com.tellalio.android.argus.settings

import android.content.Context

/**
 * The terms of service of the glucose app, shown by [TermsAndConditionsActivity].
 */
object GBTermsAndConditions {
    private const val TERMS_PATH = "appsupport/com.cyvoria.glucosebuddyfree/terms"

    @JvmStatic
    fun start(context: Context) {
        TermsAndConditionsActivity.start(context, TermsAndConditionsActivity.termsUri(context, TERMS_PATH))
    }
}
