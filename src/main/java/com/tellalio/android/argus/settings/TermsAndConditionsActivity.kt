/*
 * Shows the terms of service in a full-screen WebView. The URL comes from the intent extra, or
 * else from a default path resolved against the server URI held in SecretSettingsPreferences.
 * start and termsUri build that extra, so other screens can open different terms paths.
 */
package com.tellalio.android.argus.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.tellalio.android.argus.preferences.SecretSettingsPreferences

/**
 * Shows the terms of service, as the app's server publishes them.
 */
class TermsAndConditionsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        // Without EXTRA_URL, for example when the activity is started by a bare intent, the page
        // falls back to the default terms path.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: termsUri(this, DEFAULT_TERMS_PATH).toString())
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val DEFAULT_TERMS_PATH = "appsupport/terms"

        @JvmStatic
        fun start(context: Context) {
            start(context, termsUri(context, DEFAULT_TERMS_PATH))
        }

        internal fun start(context: Context, uri: Uri) {
            context.startActivity(Intent(context, TermsAndConditionsActivity::class.java)
                    .putExtra(EXTRA_URL, uri.toString()))
        }

        /**
         * appendEncodedPath adds the path as given, so its slashes separate segments instead of
         * being escaped.
         */
        internal fun termsUri(context: Context, path: String): Uri =
                SecretSettingsPreferences.getInstance(context).serverUri.buildUpon().appendEncodedPath(path).build()
    }
}
