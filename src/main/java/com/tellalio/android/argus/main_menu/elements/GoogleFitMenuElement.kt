/*
 * Menu entry for the Google Fit integration that opts into an image icon. useImageIcon returns
 * true and iconImage supplies a drawable resource, alongside the drawable name that every entry
 * here reports. A tap opens the integration screen and passes a fixed name for the screen it came
 * from.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import com.tellalio.android.argus.R
import com.tellalio.android.argus.googlefit.GoogleFitIntegrationActivity

class GoogleFitMenuElement : MenuElement() {
    override fun getCaption(context: Context): CharSequence {
        return context.getString(R.string.google_fit_integration_activity_title)
    }

    override fun deepLinkUri(): Uri? {
        return null
    }

    override fun useImageIcon(): Boolean {
        return true
    }

    override fun iconImage(context: Context): Drawable {
        // Resolved from the given context's resources on each call, so every caller gets its own
        // lookup.
        return context.resources.getDrawable(R.drawable.google_fit_menu_item)
    }

    override fun textColor(): Int {
        return Color.WHITE
    }

    override fun getDrawableName(): String =
        "googe_fit"

    override fun isEnabled(): Boolean =
        true

    override fun executeOnClick(activity: Activity) {
        GoogleFitIntegrationActivity.start(activity, SCREEN_FROM_NAME)
    }

    companion object {
        /**
         * Passed to the integration screen as the origin of the launch.
         */
        private const val SCREEN_FROM_NAME = "UserProfileView"
    }

}
