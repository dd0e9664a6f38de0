/*
 * Base for onboarding screens. Each instance registers for a local broadcast, so
 * closeAllOnboardingScreens finishes every one still alive. Starting another activity disables the
 * subclass's next button, and onResume enables it again.
 */
package com.tellalio.android.argus.onboarding

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

abstract class BaseOnboardingActivity : AppCompatActivity() {

    /**
     * Called from startActivity and onResume, so the returned view must exist by then.
     */
    abstract fun getNextButton() : View

    private lateinit var receiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The filter already restricts the action; this repeats the check
                // case-insensitively.
                if (ACTION_CLOSE_ONBOARDING_SCREENS.equals(intent.action, ignoreCase = true)) {
                    finish()
                }
            }
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter(ACTION_CLOSE_ONBOARDING_SCREENS))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so a destroyed screen does not stay registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    fun closeAllOnboardingScreens() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(ACTION_CLOSE_ONBOARDING_SCREENS))
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        // Further taps do nothing until this screen resumes, so one tap cannot open the next
        // screen twice.
        getNextButton().isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        getNextButton().isEnabled = true
    }

    companion object {

        private const val ACTION_CLOSE_ONBOARDING_SCREENS = "close_all_onboarding_screens"
        const val LAST_ACTIVITY = "lastActivity"
    }
}
