/*
 * Sends in-process broadcasts through LocalBroadcastManager so that separate parts of the app can
 * react to events. Each public method picks an action constant and, where needed, first builds an
 * Intent with extras. It then hands the Intent to a private sendIntent, which sets the action and
 * broadcasts it. Receivers must register with LocalBroadcastManager for the same action strings.
 * Both sendIntent overloads drop the event silently when the context is null.
 * definedActivityScreenRequested broadcasts directly and skips sendIntent.
 */
package com.tellalio.android.argus

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.io.Serializable

/* Convenience class for sending and handling broadcasts that inform different parts of the application, appropriate Activities are responsible for handling it */
object TellalioEventBus {

    /**
     * Same string as CHECKINS_DELETED, so a receiver registered for either action also receives
     * the other event.
     */
    const val CHECKIN_REFRESH_NEEDED = "checkin"
    const val PROFILE_UPDATED = "profileUpdated"
    const val SETTINGS_DOWNLOADED_EVENT = "settingsDownloadedEvent"
    const val CHECKINS_DELETED = "checkin"
    const val CHECKIN_LOAD_FINISHED = "checkinLoadFinished"
    const val TRANSACTION_SENT = "transaction_send"
    /**
     * Serves both as an action name and as the boolean extra key written by the three-argument
     * sendIntent.
     */
    const val SHOW_TECH_SUPPORT = "SHOW_TECH_SUPPORT"
    const val EXERCISE_UPDATED = "exercise_updated"
    const val WORKOUT_PLANS_REQUESTED = "workout_plans_requested"
    const val WORKOUT_HISTORY_REQUESTED = "workout_history_requested"
    const val PREMIUM_SCREEN_REQUESTED = "premium_screen_requested"
    const val CUSTOM_WORKOUTS_UPDATED = "custom_workouts_updated"
    const val CLOSE_WEBVIEW = "close_webview"
    const val DEFINED_ACTION_REQUESTED = "defined_action_requested"
    const val USER_SIGNED_IN = "user_signed_in"
    const val MANUAL_MIGRATION_REQUESTD = "MANUAL_MIGRATION_REQUESTD"
    const val PREMIUM_PURCHASE_SUCCESS = "premium_purchase_success"
    const val VIDEO_WORKOUT_REQUESTED = "video_workout_requested"
    /**
     * Extra keys, not actions, read by receivers of VIDEO_WORKOUT_REQUESTED.
     */
    const val VIDEO_WORKOUT_DATA = "video_workout_data"
    const val SELECTED_TRACKS = "selectedTracks"
    const val VIDEO_WORKOUTS_CHOOSEN = "video_workouts_choosen"
    /**
     * Extra key carrying the meter id for both the connected and paired events.
     */
    const val BLOOD_GLUCOSE_METER_ID = "blood_glucose_meter_id"
    const val BLOOD_GLUCOSE_METER_CONNECTED = "blood_glucose_meter_connected"
    const val BLOOD_GLUCOSE_METER_PAIRED = "blood_glucose_meter_paired"
    const val NEDD_ASSISTANCE_CANCEL_EVENT = "need_assistance_cancel_event"
    const val WORKOUT_PLAN_ONBOARDING_REQUESTED = "WorkoutPlanOnboardingRequested"
    private const val LOG_TAG = "TellalioEventBus"

    /* Notify that settings require refresh */
    @JvmStatic
    fun settingsDownloaded(context: Context) {
        sendIntent(SETTINGS_DOWNLOADED_EVENT, context)
    }

    @JvmStatic
    fun checkinSyncRequired(context: Context) {
        sendIntent(CHECKIN_REFRESH_NEEDED, context)
    }

    @JvmStatic
    fun checkinsGotDeleted(context: Context) {
        sendIntent(CHECKINS_DELETED, context)
    }

    @JvmStatic
    fun initialCheckinLoadFinished(context: Context) {
        sendIntent(CHECKIN_LOAD_FINISHED, context)
    }

    /**
     * The default argument creates a fresh Intent on each call. When a caller passes a prepared
     * Intent, its extras are kept and only the action is overwritten.
     */
    private fun sendIntent(action: String, context: Context?, intent: Intent = Intent()) {
        if (context == null) {
            return
        }
        intent.action = action
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Builds its own Intent with the boolean under SHOW_TECH_SUPPORT, so receivers can tell this
     * variant apart from the no-extra workoutHistoryRequested.
     */
    private fun sendIntent(action: String, context: Context?, showTechSupport: Boolean) {
        if (context == null) {
            return
        }
        val intent = Intent()
        intent.action = action
        intent.putExtra(SHOW_TECH_SUPPORT, showTechSupport)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    @JvmStatic
    fun transactionSend(applicationContext: Context) {
        sendIntent(TRANSACTION_SENT, applicationContext)
    }

    @JvmStatic
    fun exerciseUpdated(context: Context) {
        sendIntent(EXERCISE_UPDATED, context)
    }

    @JvmStatic
    fun premiumScreenRequested(context: Context) {
        sendIntent(PREMIUM_SCREEN_REQUESTED, context)
    }

    @JvmStatic
    fun workoutPlansRequested(context: Context) {
        sendIntent(WORKOUT_PLANS_REQUESTED, context)
    }

    @JvmStatic
    fun workoutHistoryRequested(context: Context) {
        sendIntent(WORKOUT_HISTORY_REQUESTED, context)
    }

    /**
     * The same action as the one-argument overload, with the tech-support flag added as an extra.
     */
    @JvmStatic
    fun workoutHistoryRequested(context: Context, showTechSupport: Boolean) {
        sendIntent(WORKOUT_HISTORY_REQUESTED, context, showTechSupport)
    }

    @JvmStatic
    fun definedActivityScreenRequested(context: Context, type: String, subtype: String) {
        // Built and sent here directly, so the "type" and "subtype" extras arrive with
        // DEFINED_ACTION_REQUESTED; a non-null context is already ensured by the parameter type.
        val intent = Intent()
        intent.action = DEFINED_ACTION_REQUESTED
        intent.putExtra("type", type)
        intent.putExtra("subtype", subtype)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    @JvmStatic
    fun closeWebView(context: Context) {
        sendIntent(CLOSE_WEBVIEW, context)
    }

    @JvmStatic
    fun customWorkoutsUpdated(context: Context) {
        sendIntent(CUSTOM_WORKOUTS_UPDATED, context)
    }

    @JvmStatic
    fun userSignedIn(context: Context) {
        sendIntent(USER_SIGNED_IN, context)
    }

    @JvmStatic
    fun manualMigrationRequested(context: Context) {
        sendIntent(MANUAL_MIGRATION_REQUESTD, context)
    }

    @JvmStatic
    fun premiumSuccessRequested(context: Context) {
        sendIntent(PREMIUM_PURCHASE_SUCCESS, context)
    }

    @JvmStatic
    fun startVideoWorkout(context: Context, videoWorkout: Serializable, selectedTracks: ArrayList<String>) {
        val intent = Intent()
        intent.putExtra(VIDEO_WORKOUT_DATA, videoWorkout)
        // The cast selects putExtra's Serializable overload, so a receiver reads the list back
        // with getSerializableExtra.
        intent.putExtra(SELECTED_TRACKS, selectedTracks as Serializable)
        sendIntent(VIDEO_WORKOUT_REQUESTED, context, intent)
    }

    @JvmStatic
    fun videoWorkoutPlansChoosen(context: Context) {
        sendIntent(VIDEO_WORKOUTS_CHOOSEN, context)
    }

    @JvmStatic
    fun glucoseMeterConnected(context: Context, meterId: String) {
        // The extras are added before sendIntent, which then sets the action on this same Intent.
        val intent = Intent()
        intent.putExtra(BLOOD_GLUCOSE_METER_ID, meterId)
        sendIntent(BLOOD_GLUCOSE_METER_CONNECTED, context, intent)
    }

    @JvmStatic
    fun glucoseMeterPaired(context: Context, meterId: String) {
        val intent = Intent()
        intent.putExtra(BLOOD_GLUCOSE_METER_ID, meterId)
        sendIntent(BLOOD_GLUCOSE_METER_PAIRED, context, intent)
    }

    @JvmStatic
    fun needAssistanceCancelEvent(context: Context) {
        sendIntent(NEDD_ASSISTANCE_CANCEL_EVENT, context)
    }

    /**
     * A nested class inside the object, so its companion can call the private sendIntent.
     */
    class GoogleFit {
        companion object {
            const val GOOGLE_FIT_ENABLED = "GOOGLE_FIT_ENABLED"
            const val GOOGLE_FIT_DISABLED = "GOOGLE_FIT_DISABLED"
            /**
             * Broadcasts an action with no extras; receivers must register for exactly these two
             * strings.
             */
            fun enabled(context: Context) = sendIntent(GOOGLE_FIT_ENABLED, context)
            fun disabled(context: Context) = sendIntent(GOOGLE_FIT_DISABLED, context)
        }
    }
}
