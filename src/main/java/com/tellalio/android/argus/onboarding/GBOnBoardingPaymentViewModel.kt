/*
 * Extends PaymentViewModel with a handler for the onboarding next button, which picks either an
 * in-app purchase or the premium purchase screen from the button's URL.
 */
package com.tellalio.android.argus.onboarding

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.tellalio.android.argus.ads.PaymentViewModel
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.utils.framework.DisposableActivity

class GBOnBoardingPaymentViewModel(application: Application) : PaymentViewModel(application) {
    val premiumPurchaseNavigationLiveData = MutableLiveData<Any>()

    /**
     * URLs starting with "/asset/purchase?productIdentifier", or the same with "//", buy the
     * product named between the first and second "=": "/asset/purchase?productIdentifier=abc"
     * gives "abc". Any other URL opens PremiumPurchaseActivity and finishes the calling activity.
     */
    fun nextButtonClick(buttonUrl: String, activity: DisposableActivity) {
        val tempUrl = buttonUrl.split("=")
        if (buttonUrl.startsWith("/asset/purchase?productIdentifier") || buttonUrl.startsWith("//asset/purchase?productIdentifier")) {
                purchaseProduct(tempUrl[1],"123", activity)
        } else{
            PremiumPurchaseActivity.start(activity)
            activity.finish()
        }
    }
}
