/*
 * Menu entry for health and fitness articles that builds its URL from the configured home address.
 * A tap opens that URL in a fullscreen web view.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import com.tellalio.android.argus.BuildConfig
import com.tellalio.android.argus.R
import com.tellalio.android.argus.webintegration.CustomFragmentFullscreenWebViewActivity

class HealthAndFitnessArticlesMenuElement : MenuElement() {
    override fun getCaption(context: Context): CharSequence {
        return context.getString(R.string.health_and_fitness_menu_element)
    }

    override fun deepLinkUri(): Uri? {
        // Appends "/blog" to the string form of the home value and parses the result, so a new Uri
        // is built on every call.
        return Uri.parse(BuildConfig.TELLALIO_HOME.toString() + "/blog")
    }

    override fun textColor(): Int {
        return Color.WHITE
    }

    override fun getDrawableName(): String =
        "HEALTH_AND_FITNESS"

    override fun isEnabled(): Boolean =
        true

    override fun executeOnClick(activity: Activity) {
        val uri = deepLinkUri()
        // This deepLinkUri always returns a parsed value, so the assertion only narrows the
        // nullable declared type.
        CustomFragmentFullscreenWebViewActivity.start(uri!!, true)
    }

}
