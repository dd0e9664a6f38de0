/*
 * Converts the server's banner description into the view model the chat screen draws. A default
 * CoachOffHoursBannerModel supplies the fallback colours.
 */
package com.tellalio.android.argus.chat

import android.graphics.Color

interface CoachBannerMapper {

    fun map(model: CoachOffHoursBannerApiModel, isVisible: Boolean): CoachOffHoursBannerModel

    /**
     * Missing colours keep the banner's defaults; a colour the platform cannot parse throws.
     */
    class Default : CoachBannerMapper {
        override fun map(model: CoachOffHoursBannerApiModel, isVisible: Boolean): CoachOffHoursBannerModel {
            val defaults = CoachOffHoursBannerModel()
            // Visibility needs both the caller's flag and non-empty text, so a banner with null or
            // empty text stays hidden even when shouldBannerBeVisible said yes.
            return CoachOffHoursBannerModel(
                text = model.text.orEmpty(),
                textColor = model.textColor?.let { Color.parseColor(it) } ?: defaults.textColor,
                backgroundColor = model.backgroundColor?.let { Color.parseColor(it) } ?: defaults.backgroundColor,
                isVisible = isVisible && !model.text.isNullOrEmpty()
            )
        }
    }
}
