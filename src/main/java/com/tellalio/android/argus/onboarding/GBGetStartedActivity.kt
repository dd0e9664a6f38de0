/*
 * Presents a landing screen with get-started, log-in and provider-code actions over a background
 * image loaded with Picasso. Before acting, get started and log in each log the Facebook app event
 * "AA_onboarding_landing", whose Selection parameter names the button. Get started opens the
 * welcome onboarding and keeps this screen in the back stack, while log in opens authentication
 * and finishes this screen. The provider-code action is wired in onResume rather than in onCreate.
 */
package com.tellalio.android.argus.onboarding

import android.os.Bundle

import com.tellalio.android.ProviderCodeSetUpActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.azb_models.ProviderCodeData
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.facebook.appevents.AppEventsLogger

import kotlinx.android.synthetic.main.activity_gb_getstarted.*

class GBGetStartedActivity : ProviderCodeSetUpActivity() {
    private var provideCodeData: ProviderCodeData? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gb_getstarted)
        KeyboardUtils.hideKeyboard(this)
        UiUtils.changeDrawableBackground(bottomlayout, this, R.color.white)
        bottomlayout.setOnClickListener {
            logFBEvents("get started")
            WelcomeOnboardingActivity.start(this)
        }
        login.setOnClickListener {
            logFBEvents("log in")
            AuthenticationActivity.start(this)
            finish()
        }
        provideCodeData = AZB.getGBProviderCode()
        PicassoImageLoader.getInstance().load(R.drawable.gb_onboarding_bg).into(image_view)
    }

    override fun onResume() {
        super.onResume()
        // Set again on every resume, replacing the earlier listener; the CleverTap event is logged
        // before start is called.
        providerCode.setOnClickListener {
            CleverTapEventsLogger().logProviderCodeEvent("Provider Code - Open", "Login")
            start(this, false)
        }
    }

    private fun logFBEvents(selectionScreen: String) {
        // A new logger is created for each click, and the Selection value records which landing
        // button was pressed.
        val logger = AppEventsLogger.newLogger(this)
        val fbEventBundle = Bundle()
        fbEventBundle.putString("Selection", selectionScreen)
        logger.logEvent("AA_onboarding_landing", fbEventBundle)
    }
}
