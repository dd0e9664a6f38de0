/*
 * Logs ad-related events through AssetManager.logEvent, with labels chosen from the concrete type
 * of the given Context. For a MainViewPagerContainer, the labels depend on whether the main or the
 * insights fragment is showing. A SleepTimeResolverActivity gets a fixed label set, and any other
 * context logs nothing.
 */
package com.tellalio.android.argus.ads

import android.content.Context
import com.tellalio.android.argus.check_ins.details.SleepTimeResolverActivity
import com.tellalio.android.argus.main_menu.MainViewPagerContainer
import com.tellalio.android.argus.premium.AssetManager

class PremiumLogger {

    fun logEvent(context: Context) {
        when (context) {
            is MainViewPagerContainer -> {
                // Nothing is logged until the view pager is initialized.
                if (context.isViewPagerInitialized) {
                    // The main fragment is checked first; if neither fragment is current, no event
                    // is logged.
                    if (context.isCurrentlyOnMainFragment()) {
                        logPremiumFragmentEvent(context, "Heart Rate-Monitor-Ad-Event", "Heart Rate Monitor")
                    } else if (context.isCurrentlyOnInsightsFragment()) {
                        logPremiumFragmentEvent(context, "Heart Rate-Insights-Ad-Event", "Insight Screen")
                    }
                }
            }
            is SleepTimeResolverActivity -> {
                logSleepTimeResolverActivityEvent(context)
            }
        }
    }

    private fun logSleepTimeResolverActivityEvent(context: Context) {
        val screen = ""
        val selection = "Sleep Alarm Screen - Ad Event"
        AssetManager.logEvent(context, "", selection, screen)
    }

    private fun logHeartRateResolverActivityEvent(context: Context) {
        val screen = "Heart Rate Monitor"
        val selection = "Heart Rate Monitor-AD Event"
        AssetManager.logEvent(context, "true", selection, screen)
    }

    /**
     * Passes "true" as the first argument to AssetManager.logEvent, with the caller's selection
     * and screen labels.
     */
    private fun logPremiumFragmentEvent(
        context: Context,
        selectionScreen: String,
        screen: String
    ) {
        AssetManager.logEvent(context, "true", selectionScreen, screen)
    }

    private fun logFragmentEvent(
        context: Context,
        selectionScreen: String
    ) {
        AssetManager.logEvent(context, "", selectionScreen, "")
    }
}
