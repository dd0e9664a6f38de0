/*
 * Wraps a WebView, enabling JavaScript at construction and keeping the attached
 * DefaultWebViewClient in step with the webViewClient property.
 */
package com.tellalio.android.argus.webview

import android.webkit.WebSettings
import android.webkit.WebView

import com.tellalio.android.argus.utils.ActivityProvider

class DefaultWebView(private val webView: WebView, activityProvider: ActivityProvider) : WebViewProvider {

    /**
     * Runs before webViewClient's initializer, which works because settings reads straight from
     * webView.
     */
    init {
        settings.setJavaScriptEnabled(true)
    }

    /**
     * The initializer bypasses the custom setter, so it attaches this client to webView
     * itself.
     */
    var webViewClient: DefaultWebViewClient = DefaultWebViewClient(this, activityProvider).also { webView.webViewClient = it }
        set(client) {
            // The client is attached before it is stored, so the field always matches what webView
            // uses.
            webView.webViewClient = client
            field = client
        }

    val settings: WebSettings
        get() = webView.settings


    override fun provideWebView(): WebView {
        return webView

    }

    fun loadUrl(url: String) {
        webView.loadUrl(url)
    }
}
