package com.tellalio.android.argus.webview

import android.webkit.WebSettings
import android.webkit.WebView

import com.tellalio.android.argus.utils.ActivityProvider

class DefaultWebView(private val webView: WebView, activityProvider: ActivityProvider) : WebViewProvider {

    /**
     * Runs on every instance; settings reads webView, which is already set as a constructor
     * property.
     */
    init {
        settings.setJavaScriptEnabled(true)
    }

    /**
     * The initializer bypasses the custom setter, so this client is not attached to webView until
     * reassigned.
     */
    var webViewClient: DefaultWebViewClient = DefaultWebViewClient(this, activityProvider)
        set(client) {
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
