/*
 * Posts app-internal events through LocalBroadcastManager: each public sender hands a fixed event
 * name to sendEvent, so receivers must register for these exact action strings.
 */
package com.tellalio.android.argus.broadcast

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Class which helps sending app communication events via [LocalBroadcastManager].
 *
 */
object BroadcastManager {
    @JvmField
    val HEART_ARTICLES_VISBILITY_CHANGED: String = "heartArticlesVisibilty"
    @JvmField
    val MEAL_PLAN_DATA_CHANGED = "mealPlanDataChanged"
    fun sendHeartArticlesVisiblityChangedBroadcast(context: Context) {
        sendEvent(context, HEART_ARTICLES_VISBILITY_CHANGED)
    }

    /**
     * Sends event about [MEAL_PLAN_DATA_CHANGED]
     */
    @JvmStatic
    fun sendMealPlanDataChangedEvent(context: Context) {
        sendEvent(context, MEAL_PLAN_DATA_CHANGED)
    }

    private fun sendEvent(context: Context, eventName: String) {
        // The event name becomes the Intent action and no extras are attached, so receivers learn
        // only that the event happened.
        val intent = Intent(eventName)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
