/*
 * Builds the custom workout popup's theme from a nested map of remote settings. It starts from a
 * default CustomWorkoutPopupTheme and overwrites only the fields whose keys are present. The two
 * messages and the two buttons read their text, colors and analytics from their own sub-maps.
 * Colors go through parseColor, and drawable backgrounds are handed to Globals.
 */
package com.tellalio.android.argus.dataSource

import android.graphics.Color
import android.view.ViewGroup
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.Globals

/**
 * Screen looks that the remote app settings decide. A setting or key that is missing keeps the
 * theme's own default.
 */
class DynamicUiDataProviderImpl : DynamicUiDataProvider {

    override fun provideCustomWorkoutPopupData(): CustomWorkoutPopupTheme {
        val theme = CustomWorkoutPopupTheme()
        // With no popup settings at all, the default theme comes back untouched.
        val popup = AZB.getCustomWorkoutPopup() ?: return theme

        // A key with a null value is skipped like a missing one. A sub-map value that is not a
        // HashMap makes its cast throw ClassCastException.
        popup[BACKGROUND_COLOR]?.let { theme.backgroundColor = parseColor(it) }
        // toString lets any value type through, so a number becomes its text.
        popup[TITLE]?.let { theme.title = it.toString() }
        (popup[TEXT_MESSAGE_1] as HashMap<String, Any>?)?.let {
            it[TEXT]?.let { text -> theme.textMessage1Text = text.toString() }
            it[TEXT_COLOR]?.let { color -> theme.textMessage1Color = parseColor(color) }
        }
        (popup[TEXT_MESSAGE_2] as HashMap<String, Any>?)?.let {
            it[TEXT]?.let { text -> theme.textMessage2Text = text.toString() }
            it[TEXT_COLOR]?.let { color -> theme.textMessage2Color = parseColor(color) }
        }
        (popup[EXIT_BUTTON] as HashMap<String, Any>?)?.let {
            it[TEXT]?.let { text -> theme.exitBtnText = text.toString() }
            it[TEXT_COLOR]?.let { color -> theme.exitBtnTextColor = parseColor(color) }
            (it[ANALYTICS] as HashMap<String, Any>?)?.let { analytics -> theme.exitBtnAnalytics = analytics }
        }
        (popup[PREMIUM_BUTTON] as HashMap<String, Any>?)?.let {
            it[TEXT]?.let { text -> theme.premiumBtnText = text.toString() }
            it[TEXT_COLOR]?.let { color -> theme.premiumBtnTextColor = parseColor(color) }
            it[TEXT_2]?.let { text -> theme.premiumBtnText2 = text.toString() }
            it[TEXT_2_COLOR]?.let { color -> theme.premiumBtnText2Color = parseColor(color) }
            it[BACKGROUND_COLOR]?.let { color -> theme.premiumBtnBackground = parseColor(color) }
            it[PRODUCT_ID]?.let { productId -> theme.premiumBtnProductId = productId.toString() }
            it[SUBSCRIPTION]?.let { subscription -> theme.premiumBtnSubscription = subscription.toString() }
            it[URL]?.let { url -> theme.premiumBtnUrl = url.toString() }
            (it[ANALYTICS] as HashMap<String, Any>?)?.let { analytics -> theme.premiumBtnAnalytics = analytics }
        }
        return theme
    }

    /**
     * Passes straight through to Globals with the view and color unchanged.
     */
    override fun changeDrawableBackgroundFromAZB(view: ViewGroup, color: Int) {
        Globals.changeDrawableBackgroundFromAZB(view, color)
    }

    /**
     * Colors come with or without a leading "#": "FF0000" is read as "#FF0000".
     */
    private fun parseColor(color: Any): Int =
        if (color.toString().contains("#")) {
            // A "#" anywhere in the text counts, not just a leading one. A value Color.parseColor
            // cannot read throws IllegalArgumentException, which is not caught and ends
            // provideCustomWorkoutPopupData.
            Color.parseColor(color.toString())
        } else {
            Color.parseColor("#$color")
        }

    companion object {
        /**
         * Key names as they appear in the settings map. The color keys use hyphens, as in
         * "text-color", and BACKGROUND_COLOR serves both the popup and the premium button.
         */
        private const val BACKGROUND_COLOR = "backgroundColor"
        private const val TITLE = "title"
        private const val TEXT_MESSAGE_1 = "textMessage1"
        private const val TEXT_MESSAGE_2 = "textMessage2"
        private const val EXIT_BUTTON = "exitButton"
        private const val PREMIUM_BUTTON = "premiumButton"
        private const val TEXT = "text"
        private const val TEXT_COLOR = "text-color"
        private const val TEXT_2 = "text2"
        private const val TEXT_2_COLOR = "text2-color"
        private const val ANALYTICS = "analytics"
        private const val PRODUCT_ID = "productId"
        private const val SUBSCRIPTION = "subscription"
        private const val URL = "url"
    }
}
