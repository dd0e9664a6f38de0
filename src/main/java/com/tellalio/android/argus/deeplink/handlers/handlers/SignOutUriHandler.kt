/*
 * Signs the user out in response to an app-scheme signout link. When someone is signed in, the
 * link's userid parameter must match the session's user id. handleUri only decides whether
 * sign-out runs; the companion's signOut does the work in a fixed order. It clears local caches,
 * disconnects Google and Facebook sign-in, and stops sync and step counting. It then drops the
 * session, sends a logout request for the old session, disables Google Fit, and cancels
 * WorkManager jobs. Finally it wipes exercise and legacy data and restarts the launcher screen.
 * Google token invalidation runs off the main thread in InvalidateGooglePlusTokenTask.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle

import androidx.work.WorkManager

import com.tellalio.android.BaseApplication
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.LogoutRequest
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.authentication.GoogleSignInUtils
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.handlers.UriHandler
import com.tellalio.android.argus.googlefit.GoogleFitService
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl
import com.tellalio.android.argus.main_menu.LaunchHelper
import com.tellalio.android.argus.medicines.MedicineCache
import com.tellalio.android.argus.preferences.IHRPreferencesImpl
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.settings.OneTimeMessagesPreferencesHelper
import com.tellalio.android.argus.tracking.steps.StepCounterService
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.Log
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.plus.Plus

/**
 * azumioapp://signout?userid=123
 */
class SignOutUriHandler : UriHandler() {

    override fun handleUri(context: Context, uri: Uri, options: Bundle?): Boolean {
        super.handleUri(context, uri, options)

        if (DeepLinkUtils.isAppScheme(uri) && AUTHORITY.equals(uri.authority, ignoreCase = true)) {
            // With no session there is no user to match, so sign-out runs without checking userid.
            val session = SessionController.getDefaultSession()
            if (session == null) {
                signOut(context, options)
            } else {
                val userId = uri.getQueryParameter("userid")
                // The comparison is exact and case-sensitive, and a missing parameter counts as a
                // mismatch. signout?userid=123 while signed in as 456 logs a warning and returns
                // false.
                if (userId != null && userId == session.userId) {
                    signOut(context, options)
                } else {
                    Log.w(
                            TAG,
                            "Sign out uri needs to contain \"userid\" query parameter equal to user id of currently signed in user!")
                    return false
                }
            }
            // Reached both on the no-session path and on the matched-user path.
            return true
        }
        return false
    }

    /**
     * Runs GoogleAuthUtil.invalidateToken on AsyncTask's background thread. If that succeeds, it
     * blanks the stored token on the main thread.
     */
    private class InvalidateGooglePlusTokenTask(
            private val context: Context,
            private val token: String
    ) : AsyncTask<Void, Void, Boolean>() {

        /**
         * Any exception is logged and turned into false, which leaves the stored token as it is.
         */
        override fun doInBackground(vararg v: Void): Boolean? {
            return try {
                GoogleAuthUtil.invalidateToken(context, token)
                true
            } catch (e: Exception) {
                Log.w(TAG, "API error occurred while attempting to invalidate Google token", e)
                false
            }

        }

        /**
         * Runs on the main thread after doInBackground. Only a true result blanks
         * GoogleSignInUtils' token.
         */
        override fun onPostExecute(aBoolean: Boolean?) {
            super.onPostExecute(aBoolean!!)
            if (aBoolean) {
                GoogleSignInUtils.instance.token = ""
                Log.d(TAG, "Google token invalidated")
            }
        }
    }

    companion object {
        private const val AUTHORITY = "signout"
        private const val TAG = "SignOutUriHandler"


        /**
         * Clears per-user state and ends the session. Later steps depend on this order: the token
         * and session are read before they are cleared or nulled, and the launcher starts last.
         */
        private fun signOut(context: Context, options: Bundle?) {
            OneTimeMessagesPreferencesHelper(context).reset()

            MedicineCache.clear()

            // invalidate google plus auth token
            val apiClient = GoogleSignInUtils.instance.googleApiClient
            // Only a connected client is cleared and disconnected. The token is read here, before
            // the task can blank it, and !! throws if it is null.
            if (apiClient != null && apiClient.isConnected) {
                Plus.AccountApi.clearDefaultAccount(apiClient)
                apiClient.disconnect()
                InvalidateGooglePlusTokenTask(context, GoogleSignInUtils.instance.token!!).execute()
            }

            // Read before setDefaultSession(null) below, so the logout request still carries the
            // outgoing session.
            val session = SessionController.getDefaultSession()

            // disconnect facebook session
            val facebookAccessToken = AccessToken.getCurrentAccessToken()
            // Only a present, unexpired Facebook token triggers LoginManager.logOut.
            if (facebookAccessToken != null && !facebookAccessToken.isExpired) {
                LoginManager.getInstance().logOut()
            }

            CheckinSyncServiceAPI.clearSync(context)

            StepCounterService.handleResettingStepCounter(context)

            ContextUtils.finishIfActivity(context)

            // The session is cleared locally before the server logout is sent. That request is
            // asynchronous and never blocks the remaining steps; a failure is only logged.
            SessionController.setDefaultSession(null)
            TestProfileRepositoryImpl.signOut()

            // With no session, no logout request is sent.
            if (session != null) {
                API.getInstance().asyncCallRequest(LogoutRequest(session),
                        object : API.OnAPIAsyncResponse<Boolean> {
                            override fun onAPIRequestSuccess(request: APIRequest<Boolean>, response: Boolean) {
                                if ("GB" == "ihr") {
                                    val ihrPrefs = IHRPreferencesImpl()
                                    ihrPrefs.isSignOut = true
                                    ihrPrefs.isGiftMeasurementPopup = false
                                    AuthenticationActivity.start(context)
                                }

                            }

                            override fun onAPIRequestFailure(
                                    request: APIRequest<Boolean>,
                                    exception: APIException
                            ) {
                                Log.w(TAG, "Could not log out user!", exception)
                            }
                        })
            }

            disableGoogleFitIntegration(context)
            cancelFirebaseDispatcher(context)

            SharedPreferencesHelper.setHasFilledExercises(false)
            SharedPreferencesHelper.setAlreadySeenCurriculumsScreen(false)
            // If exercisesProvider is null, local exercise data is left as it is.
            val exercisesRepository = (context.applicationContext as BaseApplication).exercisesProvider?.provide(context)
            exercisesRepository?.clearLocalExercisesData()

            clearLegacyFitnessbuddyData(context)
            val launcherClass = LaunchHelper.getLauncherClass()
            val startScreen = Intent(context, launcherClass)

            // Assigning flags replaces any set earlier. The launcher receives a boolean extra
            // keyed SignOutUriHandler set to true.
            startScreen.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            startScreen.putExtra("SignOutUriHandler", true)

            ContextUtils.startActivity(context, startScreen, options)

        }

        private fun clearLegacyFitnessbuddyData(context: Context) {
            // Empties the FB_Pref preferences file; apply writes it asynchronously.
            context.getSharedPreferences("FB_Pref", Context.MODE_PRIVATE).edit().clear().apply()
        }

        private fun cancelFirebaseDispatcher(context: Context) {
            // Cancels every job enqueued with WorkManager, not just one group.
            WorkManager.getInstance().cancelAllWork()
        }

        private fun disableGoogleFitIntegration(context: Context) {
            val googleFitService: GoogleFitService = GoogleFitServiceImpl()
            // Runs only when the integration is enabled. Success is ignored and errors go to
            // logOnError, so a failure is logged and sign-out goes on.
            if (googleFitService.isIntegrationEnabled) {
                googleFitService.disableIntegration(context)
                        .subscribe({ }, logOnError)
            }
        }
    }

}
