/*
 * Builds the screen in code as a single WebView with JavaScript turned on, and loads the address
 * from the resolver on every creation. A configuration change therefore reloads the page instead
 * of restoring its scroll or history. start() opens the screen from any Context.
 */
package com.tellalio.android.argus.rate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the Help Center articles in a web view; links stay inside it.
 */
class KnowledgeBaseActivity : AppCompatActivity() {

    private val urlResolver: KnowledgeBaseUrlResolver = KnowledgeBaseUrlResolver.Default()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        setContentView(webView)
        webView.loadUrl(urlResolver.resolve())
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, KnowledgeBaseActivity::class.java))
        }
    }
}
