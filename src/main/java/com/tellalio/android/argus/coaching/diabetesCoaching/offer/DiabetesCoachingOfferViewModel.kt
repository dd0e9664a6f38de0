/*
 * Turns the Get Started action into a logged event plus a payment deeplink emission, and the
 * activity subscribes to both subjects.
 */
package com.tellalio.android.argus.coaching.diabetesCoaching.offer

import android.app.Application
import android.net.Uri
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import io.reactivex.subjects.PublishSubject

class DiabetesCoachingOfferViewModel(application: Application) : DisposableViewModel(application) {

    /**
     * PublishSubject does not replay, so a deeplink emitted before the activity subscribes is
     * lost.
     */
    val coachingPaymentActivityNavigation = PublishSubject.create<Uri>()
    val finishNavigation = PublishSubject.create<Any>()

    val cleverTapEventsLogger = CleverTapEventsLogger()

    fun onGetStarted() {
        cleverTapEventsLogger.logStripePurchaseOpen()
        navigateToCoachingPayment()
    }

    private fun navigateToCoachingPayment() {
        coachingPaymentActivityNavigation.onNext(AZB.getCoachingPaymentPageDeeplink())
    }
}
