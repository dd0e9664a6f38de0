/*
 * Runs promo-code redemption for a screen. validatePromoCode asks PromoCodeService to check the
 * code with coordinates and an override flag, then routes the result. On success it logs analytics
 * and shows a custom dialog whose continue button either refreshes premium status and opens
 * PostPremiumActivity for a signed-in user, or caches the code and opens authentication. A failure
 * that needs a purchase forwards the code, product id and coordinates to CodeRedeemedActivity.
 * Other failures become a message in an alert that offers retry or cancel. onCreate must run
 * first, because it creates the service every call uses.
 */
package com.tellalio.android

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.APIServerException
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity
import com.tellalio.android.argus.service.PromoCodeService
import com.tellalio.android.argus.service.PromoCodeServiceImpl
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableActivity

@SuppressLint("CheckResult")
open class RedeemPromoCodeActivity : DisposableActivity() {

    /**
     * Assigned in onCreate; calling validatePromoCode or handleContinueClick before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var promoService: PromoCodeService

    companion object {
        /**
         * Extra keys under which showNewScreen passes data to CodeRedeemedActivity.
         */
        private const val LATITUDE = "Latitude"
        private const val LONGITUDE = "Longitude"
        private const val PRODUCT_ID = "PRODUCT_ID"
        private const val REFERRAL_CODE = "REFERRAL_CODE"

        /**
         * Kept in the companion, so one logger is shared by every instance of this activity, while
         * handleContinueClick creates a separate logger for its event.
         */
        private var cleverTapEventsLogger = CleverTapEventsLogger()
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        promoService = PromoCodeServiceImpl()
    }

    /**
     * The register-account section is removed whenever a default session exists. The continue
     * button runs handleContinueClick before it dismisses the dialog.
     */
    private fun showSuccessDialog(promoCode: String, activity: Activity) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_success_dialog)
        val sess = SessionController.getDefaultSession()
        if (sess != null) {
            hideRegisteredAccountView(dialog)
        }
        dialog.findViewById<LinearLayout>(R.id.continueLayout).setOnClickListener {
            handleContinueClick(activity, promoCode)
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun hideRegisteredAccountView(dialog: Dialog) {
        val registeredAccountLayout = dialog.findViewById<LinearLayout>(R.id.registerAccountView)
        registeredAccountLayout.visibility = View.GONE
    }

    /**
     * The subscriber takes both result and error, so a failed status refresh is only logged; the
     * event, PostPremiumActivity and finish still follow. A signed-out user instead has the code
     * cached through the service before AuthenticationActivity starts.
     */
    private fun handleContinueClick(activity: Activity, promoCode: String) {
        val userLoggedIn = SessionController.isUserLoggedIn()
        if (userLoggedIn) {
            val disposable = PremiumStatusHandler().checkAndSetUserStatus()
                .subscribe { _, e ->
                    e?.let(Log::e)
                    CleverTapEventsLogger().logProviderCodeUsedEvent(promoCode)
                    PostPremiumActivity.start(activity)
                    activity.finish()
                }
            disposable.disposeOnDestroy()
        } else {
            promoService.cachePromoCode(promoCode, activity)
            AuthenticationActivity.start(activity)
        }
    }

    /**
     * Finishes the given activity and launches ProviderCodeSetUpActivity with true, with
     * transition animations set to none on both sides; a null activity does nothing.
     */
    private fun restartActivity(activity: Activity?) {
        activity?.let {
            it.finish()
            it.overridePendingTransition(0, 0)
            ProviderCodeSetUpActivity.start(this, true)
            it.overridePendingTransition(0, 0)
        }
    }

    /**
     * Logs the location-screen event, then passes the code, product id and both coordinates to
     * CodeRedeemedActivity and closes the calling activity.
     */
    private fun showNewScreen(productId: String,
                              promoCode: String,
                              lat: Double,
                              lon: Double,
                              activity: Activity) {
        val eventProperties = mutableMapOf<String, Any>().apply {
            put("Code", promoCode)
            put("Product ID", productId)
        }
        cleverTapEventsLogger.logEvent("Provider Code - Location Screen", eventProperties)
        val intent = Intent(this@RedeemPromoCodeActivity, CodeRedeemedActivity::class.java).apply {
            putExtra(PRODUCT_ID, productId)
            putExtra(REFERRAL_CODE, promoCode)
            putExtra(LATITUDE, lat)
            putExtra(LONGITUDE, lon)
        }
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * Turns a server code into display text. Known codes map to their localized strings, any other
     * non-null text is kept unchanged, and null falls back to the already-used message. Example:
     * "EXPIRED" gives the expired_promo_code text, while "BAD_REGION" stays "BAD_REGION".
     */
    private fun mapResponse(response: String?, activity: Activity): String {
        var errorText = response ?: activity.getString(R.string.promo_code_already_used)
        when (response) {
            "INVALID_CODE" -> errorText = getString(R.string.invalid_promo_code)
            "EXPIRED" -> errorText = getString(R.string.expired_promo_code)
            "OUT_OF_USES" -> errorText = getString(R.string.promo_code_not_in_use)
            "ALREADY_USED" -> errorText = getString(R.string.promo_code_already_used)
        }
        return errorText
    }

    /**
     * Retry dismisses the alert, finishes this activity and goes through restartActivity; Cancel
     * only dismisses the alert.
     */
    private fun showFailureDialog(response: String?, activity: Activity) {
        val errorText = mapResponse(response, activity)
        AlertDialog.Builder(activity)
            .setTitle("Error\n$errorText")
            .setPositiveButton("Retry") { di, _ ->
                di.dismiss()
                finish()
                restartActivity(activity)
            }
            .setNegativeButton("Cancel") { di, _ ->
                di.dismiss()
            }
            .show()
    }

    private fun logEvent(eventName: String, code: String, purchaseRequired: Boolean) {
        val eventProperties = mutableMapOf<String, Any>().apply {
            put("Code Used", code)
            put("Purchase Required", purchaseRequired)
        }
        cleverTapEventsLogger.logEvent(eventName, eventProperties)
    }

    private fun logEvent(eventName: String, code: String) {
        val eventProperties = mutableMapOf<String, Any>().apply {
            put("Code", code)
        }
        cleverTapEventsLogger.logEvent(eventName, eventProperties)
    }

    /**
     * The progress dialog is dismissed first in both branches, so it is gone before any dialog or
     * new screen appears.
     */
    @SuppressLint("CheckResult")
    fun validatePromoCode(promoCode: String,
                          lat: Double,
                          lon: Double,
                          postPromoCode: Boolean,
                          override: Boolean,
                          locationRequired: Boolean,
                          purchaseRequired: Boolean,
                          activity: Activity,
                          progressBar: ProgressDialog) {

        promoService.validatePromoCode(promoCode, lat, lon, override)
            .subscribe({ _ ->
                if (progressBar.isShowing) {
                    progressBar.dismiss()
                }
                if (locationRequired) {
                    logEvent("Provider Code - Location Screen", promoCode)
                }
                logEvent("Provider Code - Redeemed", promoCode, purchaseRequired)
                // A Dialog needs a live window, so the success dialog is shown only when
                // ContextUtils.isNotFinishing returns true.
                if (ContextUtils.isNotFinishing(activity)) {
                    showSuccessDialog(promoCode, activity)
                }
            }, {
                if (progressBar.isShowing) {
                    progressBar.dismiss()
                }
                // Every error is cast to APIServerException, so an error of any other type throws
                // ClassCastException here.
                val exception = it as APIServerException
                // The exception text is checked for PURCHASE_NEEDED first, so text containing both
                // codes opens the purchase screen rather than the invalid-code alert.
                if (exception.toString().contains("PURCHASE_NEEDED")) {
                    showNewScreen(exception.productId, promoCode, lat, lon, activity)
                } else if (exception.toString().contains("INVALID_CODE")) {
                    showFailureDialog("INVALID_CODE", activity)
                } else {
                    // detailMessage passes through mapResponse, so a known code still becomes its
                    // localized text.
                    val errorMessage = exception.detailMessage
                    showFailureDialog(errorMessage, activity)
                }

            })
    }

}
