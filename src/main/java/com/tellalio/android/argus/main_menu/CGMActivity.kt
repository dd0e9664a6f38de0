/*
 * Screen offering to connect a glucose-monitoring account. "Connect now" opens a full-screen web
 * view on the server's authorize URL for the provider and then closes this screen. "Not now" only
 * closes it.
 */
package com.tellalio.android.argus.main_menu

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.tellalio.android.FullScreenWebViewActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.preferences.SecretSettingsPreferences
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.view.XMLTypefaceTextView
import kotlin.jvm.JvmStatic

class CGMActivity : AppCompatActivity() {

    companion object {
        /**
         * This request code is passed to FullScreenWebViewActivity.startForJsonResult so the web
         * view's result can be told apart.
         */
        const val ACTIVITY_CONNECT_REQUEST_CODE = 20167

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, CGMActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cgm)
        if ("GB".equals("GB", ignoreCase = true)) {
            CleverTapEventsLogger().logEvent("Onboarding - Dexcom Prompt Viewed")
        }
        findViewById<AppCompatButton>(R.id.connectNow).setOnClickListener {
            val uri = buildConnectAndSettingsUri()
            FullScreenWebViewActivity.startForJsonResult(this, ACTIVITY_CONNECT_REQUEST_CODE, uri, false)
            // The prompt is finished right after the web view is launched, so going back skips it.
            finish()
        }
        findViewById<XMLTypefaceTextView>(R.id.notNow).setOnClickListener {
            finish()
        }
    }

    /**
     * The result is the configured server URI with the path v2/connect/<provider>/authorize added.
     * appendEncodedPath adds the segment as given, without encoding the slashes.
     */
    private fun buildConnectAndSettingsUri(): Uri {
        val context = AppContextProvider.getContext()
        val instance = SecretSettingsPreferences.getInstance(context)
        val serverUri = instance.serverUri
        val builder = serverUri.buildUpon()
        builder.appendEncodedPath(String.format("v2/connect/%s/authorize", "dexcom"))
        return builder.build()
    }
}
