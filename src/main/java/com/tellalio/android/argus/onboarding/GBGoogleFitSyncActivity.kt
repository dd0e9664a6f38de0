/*
 * Reuses GoogleFitSyncActivity and only overrides syncCompletionIntent, pointing it at the
 * authentication activity with the clear-task, new-task and no-animation parameters.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.Intent

import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.googlefit.GoogleFitSyncActivity

class GBGoogleFitSyncActivity : GoogleFitSyncActivity() {

    /**
     * lazy builds the intent on first read, once the activity can serve as its Context, and
     * returns that same Intent on every later read.
     */
    override val syncCompletionIntent: Intent by lazy {
        AuthenticationActivity.createStartingIntent(this,
                AuthenticationActivity.Params.CLEAR_TASK,
                AuthenticationActivity.Params.NEW_TASK,
                AuthenticationActivity.Params.NO_ANIMATION)
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, GBGoogleFitSyncActivity::class.java)
            context.startActivity(intent)
        }
    }
}
