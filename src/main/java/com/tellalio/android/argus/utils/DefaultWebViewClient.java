/*
 * Runs scripts in the page after each load finishes and routes links with non-web schemes to
 * deep-link handling. When a page finishes, it forwards the page text to a native JSON interface,
 * publishes request headers and the API endpoint prefix on a window.tellalio object, and redirects
 * window.close to a native close call. The scripts run in order, because the second one assumes
 * the tellalio object created by the first.
 */
package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.utils.picasso.TellalioDownloader;
import com.tellalio.android.argus.webview.WebViewProvider;
import com.google.gson.Gson;

import java.util.HashMap;

public class DefaultWebViewClient extends WebViewClient {
    /**
     * Class.toString() includes the "class " prefix, so log tags read like "class
     * com...DefaultWebViewClient".
     */
    private static final String LOG_TAG = DefaultWebViewClient.class.toString();
    private final WebViewProvider webViewProvider;

    private final ActivityProvider activityProvider;

    public DefaultWebViewClient(WebViewProvider webViewProvider, ActivityProvider activityProvider) {
        this.webViewProvider = webViewProvider;
        this.activityProvider = activityProvider;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d(LOG_TAG, url);
        // Scripts go to the web view from the provider rather than the view passed in.
        WebView webView = webViewProvider.provideWebView();
        // JSON documents go to interceptJSON; a contentType equal to the string 'undefined', or no
        // contentType at all, goes to interceptRawContent. Any other type, such as text/html,
        // triggers no call.
        final String JAVASCRIPT_INTERFACE = "javascript:" +
                "if('contentType' in document" +
                "){if(document.contentType=='application/json'" +
                "){window.InterceptJSON.interceptJSON(document.documentElement.textContent);" +
                "}else if(document.contentType=='undefined'" +
                "){window.InterceptJSON.interceptRawContent(document.documentElement.textContent);" +
                "}" +
                "}else{window.InterceptJSON.interceptRawContent(document.documentElement.textContent);" +
                "}";
        webView.loadUrl(JAVASCRIPT_INTERFACE);
        //Injects request headers
        String injectedJavascript = "window.tellalio = window.tellalio || {}; window.tellalio.request_headers=";
        // about:blank and trackEvent URLs get an empty object "{}" instead of real headers.
        String headers = !url.equalsIgnoreCase("about:blank") && !url.contains("tellalio:trackEvent")
                ? new Gson().toJson(TellalioDownloader.getHeaders(url))
                : new Gson().toJson(new HashMap<>());
        injectedJavascript += headers + ";";
        String javascript1 = "javascript1";
        Log.i(javascript1, injectedJavascript);
        webView.evaluateJavascript(injectedJavascript, tmp -> Log.d("LogName", tmp));

        //Injects api_endpoint_prefix
        String apiEndpointPrefix = API.getInstance().getServerUri().toString();
        String injectedJavascript2 = "window.tellalio.apiEndpointPrefix = '" + apiEndpointPrefix + "';";
        String javascript2 = "javascript2";
        Log.i(javascript2, injectedJavascript2);
        webView.evaluateJavascript(injectedJavascript2, tmp -> Log.d("LogName", tmp));

        // Overrides page-initiated window.close so it reaches the native TellalioPublicInterface
        // instead of the browser default.
        String aWindowClose = "window.close = function(){ window.TellalioPublicInterface.close(); };";
        webView.evaluateJavascript(aWindowClose, tmp -> Log.d("LogName", tmp));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        boolean loadFurther = false;
        Activity activity = activityProvider.provideActivity();
        String scheme = uri.getScheme();

        // Only schemes other than http and https are sent to deep-link handling, and only while an
        // activity is available. A URL with no scheme also takes this path, because
        // equalsIgnoreCase(null) is false.
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme) && activity != null) {
            try {
                loadFurther = ParseDeepLinkActivity.launchDeepLinkActivity(activity, uri);
            } catch (Throwable e) {
                Log.e(LOG_TAG, "Could not handle url \"" + url + "\"!", e);
            }
        }

        // A true result from the deep-link handler stops the WebView from loading the URL itself.
        return loadFurther || super.shouldOverrideUrlLoading(view, url);
    }
}
