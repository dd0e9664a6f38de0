package com.tellalio.android.argus.onboarding

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.BaseCommonActivity

/**
 * First-run screen, started by LaunchActivity on the first launch of a user who is not signed in.
 * It shows the app's logo for a moment, then opens the get-started screen and closes, so Back from
 * there leaves the app.
 */
class SplashScreenActivity : BaseCommonActivity() {

    companion object {
        private const val SPLASH_DURATION = 1500L
    }

    private val handler = Handler(Looper.getMainLooper())
    private val openGetStarted = Runnable {
        startActivity(Intent(this, GBGetStartedActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        handler.postDelayed(openGetStarted, SPLASH_DURATION)
    }

    override fun onDestroy() {
        // Leaving before the delay ends (Back) must not open the next screen.
        handler.removeCallbacks(openGetStarted)
        super.onDestroy()
    }
}
