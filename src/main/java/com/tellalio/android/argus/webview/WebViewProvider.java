/*
 * Supplies the WebView that DefaultWebViewClient injects its page-finished scripts into.
 */
package com.tellalio.android.argus.webview;

import android.webkit.WebView;

public interface WebViewProvider {
    WebView provideWebView();
}
