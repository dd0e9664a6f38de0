/*
 * Menu entry for provider-code referral setup, whose caption comes from the provider code data it
 * is built with. A tap opens the setup screen and then logs an open event with settings as its
 * source.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import com.tellalio.android.ProviderCodeSetUpActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.utils.azb_models.ProviderCodeData

class ReferralMenuElement(internal var providerCodeData: ProviderCodeData) : MenuElement() {
    override fun getCaption(context: Context): CharSequence {
        // When the data carries no cell title, the referral_text string resource is used as the
        // caption instead.
        return providerCodeData?.cellTitle ?: context.getString(R.string.referral_text)
    }

    override fun getDrawableName(): String =
        "FB-favOFF"

    override fun isEnabled(): Boolean =
        true

    override fun textColor(): Int {
        return Color.WHITE
    }

    override fun deepLinkUri(): Uri? {
        return null
    }

    override fun executeOnClick(activity: Activity) {
        // The true flag is passed through unchanged to the setup screen's start helper.
        ProviderCodeSetUpActivity.start(activity, true)
        CleverTapEventsLogger().logProviderCodeEvent(
            "Provider Code - Open",
            "Settings",
        )
    }

}
