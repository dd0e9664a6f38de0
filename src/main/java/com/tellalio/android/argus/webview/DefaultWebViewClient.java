/*
 * Bridges a WebView's pages to the native app. After each page load, it injects scripts into the
 * view returned by the WebViewProvider. One script sends the document text to the InterceptJSON
 * interface, using interceptJSON for application/json and interceptRawContent otherwise. Another
 * publishes request headers and the API server prefix on window.tellalio, and a third redirects
 * window.close to the TellalioPublicInterface bridge. During navigation, URLs whose scheme is not
 * http or https go to ParseDeepLinkActivity when an activity is available.
 */
package com.tellalio.android.argus.webview;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.utils.ActivityProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.picasso.TellalioDownloader;
import com.google.gson.Gson;

import java.util.HashMap;

public class DefaultWebViewClient extends WebViewClient {

    private static final String LOG_TAG = DefaultWebViewClient.class.getSimpleName();
    private final ActivityProvider activityProvider;
    private final WebViewProvider webViewProvider;

    public DefaultWebViewClient(WebViewProvider webViewContainer, ActivityProvider activityProvider) {
        this.webViewProvider = webViewContainer;
        this.activityProvider = activityProvider;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d(LOG_TAG, "onPageFinished url " + url);
        // Scripts go to the provider's WebView, not the view argument, so both must be the same
        // view for the scripts to reach the finished page.
        WebView webView = webViewProvider.provideWebView();
        // Inject JavaScript to pass JSON response to native app
        webView.loadUrl("javascript:if('contentType' in document) {"
                + "if(document.contentType=='application/json') {"
                + "window." + "InterceptJSON"
                + ".interceptJSON(document.documentElement.textContent);"
                + "} else if(document.contentType=='undefined') {"
                + "window." + "InterceptJSON"
                + ".interceptRawContent(document.documentElement.textContent);"
                + "}"
                + "} else {"
                + "window." + "InterceptJSON"
                + ".interceptRawContent(document.documentElement.textContent);"
                + "}");
        // Headers come from TellalioDownloader for the loaded url. For about:blank or
        // tracking-event urls, an empty map is serialized instead, giving request_headers={}. The
        // || {} guard creates window.tellalio when the page lacks it.
        final String headers_scripts = "window.tellalio = window.tellalio || {}; window.tellalio.request_headers="
                + ((url.equalsIgnoreCase("about:blank") || url.contains("tellalio:trackEvent")) ?
                new Gson().toJson(new HashMap<String, String>()) :
                new Gson().toJson(TellalioDownloader.getHeaders(url))) + ";";
        Log.i(LOG_TAG, headers_scripts);
        webView.evaluateJavascript(headers_scripts, s -> Log.i(LOG_TAG, "Result from javascript1 " + s));

        // Evaluated after the headers script, which ensures window.tellalio exists before
        // apiEndpointPrefix is assigned on it.
        final String serverAdressScript = "window.tellalio.apiEndpointPrefix = '" + API.getInstance().getServerUri().toString() + "';";
        Log.i(LOG_TAG, serverAdressScript);
        webView.evaluateJavascript(serverAdressScript, s -> Log.i(LOG_TAG, "Result from javascript2 " + s));

        // Replace window.close with native implementation
        final String windowCloseScript = "window.close = function(){ window." + "TellalioPublicInterface"
                + ".close(); };";
        Log.i(LOG_TAG, serverAdressScript);
        webView.evaluateJavascript(windowCloseScript, s -> Log.i(LOG_TAG, "Result from javascript3 " + s));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean handled = false;
        Uri uri = Uri.parse(url);
        Activity activity = activityProvider.provideActivity();
        String scheme = uri.getScheme();
        // Only non-web schemes are considered, and only when an activity is available. A relative
        // url has a null scheme and also passes this test.
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme) && activity != null) {
            // Handle deeplinks using helper method from ParseDeepLinkActivity
            try {
                // Any Throwable from the deep-link launch is logged, and the url is then treated
                // as unhandled.
                handled = ParseDeepLinkActivity.launchDeepLinkActivity(activity, uri);
            } catch (Throwable e) {
                Log.e(LOG_TAG, "Could not handle url \"" + url + "\"!", e);
            }
        }
        // When the url was not handled, the decision falls back to the default WebViewClient, so
        // http(s) urls and failed deep links take that path.
        return handled || super.shouldOverrideUrlLoading(webView, url);
    }
}
