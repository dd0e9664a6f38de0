/*
 * Keeps StepCounterAndActivityTrackerAppWidgetUpdateService running while this home-screen widget
 * is placed. onUpdate and onRestored start the service. onDisabled, which the framework calls when
 * the last instance is removed, stops it. onReceive also starts the service on a force-refresh
 * broadcast or when the user unlocks the device, but only if at least one widget instance exists.
 * Every start and stop goes through getServiceIntent, so both target the same component.
 */
package com.tellalio.android.argus.app_widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.tellalio.android.argus.utils.Log

class StepCounterAndActivityTrackerAppWidgetProvider : AppWidgetProvider() {

    companion object {

        private const val LOG_TAG = "StepCounterAndActivityTrackerAppWidgetProvider"


        /**
         * Public so other code can broadcast it to ask for an immediate widget refresh.
         */
        const val INTENT_ACTION_FORCE_REFRESH = "com.cyvoria.glucosebuddyfree.StepCounterAndActivityTrackerAppWidgetProvider.FORCE_REFRESH"

        /**
         * Sent by the system when the user unlocks the device, which gives the widget a chance to
         * refresh.
         */
        private const val INTENT_ACTION_USER_PRESENT = Intent.ACTION_USER_PRESENT

        /**
         * Counts the placed instances of this provider through AppWidgetManager. It returns 0 when
         * none are on the home screen.
         */
        private fun widgetsInstalled(context: Context): Int {
            val thisAppWidget = ComponentName(context,
                    StepCounterAndActivityTrackerAppWidgetProvider::class.java)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            return appWidgetManager.getAppWidgetIds(thisAppWidget).size
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The base class first routes the standard widget actions to onUpdate, onEnabled and the
        // other callbacks. Only then is the custom action checked.
        super.onReceive(context, intent)
        val action = intent.action
        if (INTENT_ACTION_FORCE_REFRESH == action || INTENT_ACTION_USER_PRESENT == action) {
            // Without this check, every unlock would start the service even for users who never
            // placed the widget.
            if (widgetsInstalled(context) > 0) {
                startService(context)
            }
        }
    }

    override fun onEnabled(context: Context) {
        Log.i(LOG_TAG, "Step counter app widget enabled!")
        super.onEnabled(context)
    }

    override fun onDisabled(context: Context) {
        Log.i(LOG_TAG, "Step counter app widget disabled!")
        super.onDisabled(context)
        // Runs only after the last instance is gone, so stopping here cannot leave a placed widget
        // without its service.
        stopService(context)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager,
                          appWidgetIds: IntArray) {
        Log.i(LOG_TAG, "Step counter app widget update!")
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        startService(context)
    }

    private fun startService(context: Context) {
        context.startService(getServiceIntent(context))
    }

    private fun stopService(context: Context) {
        context.stopService(getServiceIntent(context))
    }

    /**
     * An explicit intent for the service class. Because start and stop build the same intent,
     * stopService reaches the service that startService launched.
     */
    private fun getServiceIntent(context: Context): Intent {
        return Intent(context, StepCounterAndActivityTrackerAppWidgetUpdateService::class.java)
    }


    override fun onRestored(context: Context, oldWidgetIds: IntArray,
                            newWidgetIds: IntArray) {
        Log.i(LOG_TAG, "Step counter app widget restored!")
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        // Restored widgets receive new ids, so the service is started to fill them.
        startService(context)
    }
}
