/*
 * Contract pairing a premium banner view, which shows or hides a banner, with a presenter driven
 * by lifecycle, animation and click events.
 */
package com.tellalio.android.argus.calories.banner

import com.tellalio.android.argus.calories.model.PremiumBanner

interface PremiumBannerContract {

    interface View {
        fun hideBanner()
        fun showPremiumBanner(banner: PremiumBanner, animate: Boolean)
    }

    interface Presenter {
        fun onDestroy()
        fun onResume(bannerName: String)
        fun onAnimationStarted()
        fun onPremiumClicked()
    }

}
