/*
 * Google Fit sync screen whose completion intent starts SignMeUpActivity, built lazily when first
 * read, once the activity exists.
 */
package com.tellalio.android

import android.content.Intent
import com.tellalio.android.argus.googlefit.GoogleFitSyncActivity
import com.tellalio.android.argus.onboarding.SignMeUpActivity

class DefaultGoogleFitSyncActivity :  GoogleFitSyncActivity() {

    override val syncCompletionIntent: Intent by lazy {
        SignMeUpActivity.createStartingIntent(this)
    }
}
