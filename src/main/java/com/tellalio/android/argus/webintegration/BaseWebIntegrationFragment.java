/*
 * Abstract base for web-integration screens built on FullScreenWebViewFragment. onViewCreated
 * looks up the toolbar, action icon and text button, then lets the subclass fill interceptors. It
 * sets the icon text, installs a WebViewClient carrying a title resolved once, and turns on
 * mixed-content compatibility mode. The client adds a "chromeless" query flag to pages on the
 * TELLALIO_HOME host, and forwards every callback to customWebClient. It sets the title when a
 * page finishes and passes each history update to every interceptor. The showActionButton and
 * showTextButton flags decide button visibility, applied once the progress bar is hidden.
 */
package com.tellalio.android.argus.webintegration;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.webintegration.interceptors.BaseUrlInterceptor;
import com.cyvoria.glucosebuddyfree.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseWebIntegrationFragment extends FullScreenWebViewFragment {

    protected View toolbar;
    protected CenteredCustomFontView actionIcon;
    protected View textButton;
    protected boolean showActionButton;
    protected boolean showTextButton;
    protected boolean useChromelessParam = true;
    protected List<BaseUrlInterceptor> interceptors = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.toolbar = view.findViewById(R.id.main_menu_toolbar);
        this.actionIcon = view.findViewById(com.tellalio.android.argus.R.id.fragment_full_screen_webview_share);
        this.textButton = view.findViewById(com.tellalio.android.argus.R.id.fragment_full_screen_webview_text_button);

        // Subclasses register interceptors here, before the client that runs them is installed.
        setupUrlInterceptors();
        actionIcon.setText(getActionIcon());
        // The title is resolved only once, here, and becomes an empty string if the fragment is
        // detached or finishing at this point.
        setupWebViewClient(getSafeString(getTitle()));
        enableMixedContentResources();
    }

    /**
     * Compatibility mode lets the WebView load some insecure subresources on secure pages,
     * following the WebView's own policy.
     */
    private void enableMixedContentResources() {
        getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    protected String getSafeString(int id) {
        // getString on a fragment that is not attached throws IllegalStateException, so an empty
        // string is returned instead.
        return ContextUtils.isAttachedToNotFinishing(this) ? getString(id) : "";
    }

    protected void updateActionButtonsVisibility() {
        // While the progress bar is visible nothing changes; hideProgress applies the same flags
        // once loading ends.
        if (progressbar.getVisibility() != View.VISIBLE) {
            actionIcon.setVisibility(showActionButton ? View.VISIBLE : View.GONE);
            textButton.setVisibility(showTextButton ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void hideProgress() {
        // Each view is null-checked, so a call made before onViewCreated looks them up skips those
        // views.
        if (progressbar != null) {
            progressbar.setVisibility(View.GONE);
        }
        if (actionIcon != null) {
            actionIcon.setVisibility(showActionButton ? View.VISIBLE : View.GONE);
        }
        if (textButton != null) {
            textButton.setVisibility(showTextButton ? View.VISIBLE : View.GONE);
        }
    }

    protected abstract CharSequence getActionIcon();

    protected abstract int getTitle();

    protected abstract void setupUrlInterceptors();

    private void setupWebViewClient(String title) {
        getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                // Matching host pages without the flag are stopped and reloaded with the
                // chromeless query flag. The reloaded URL contains the flag, so this does not loop.
                if (useChromelessParam && isTellalioUrlWithoutChromelessParam(url)) {
                    view.stopLoading();
                    view.loadUrl(withChromelessParam(url));
                }
                customWebClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                customWebClient.onPageFinished(view, url);
                setTitle(title);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Runs on every history change, reloads included, so interceptors may see the same
                // URL more than once.
                interceptUrls(url);
                updateActionIcon();
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Returning true stops the WebView from loading the unflagged URL; the flagged one
                // is loaded instead, and its flag keeps this check from matching again.
                if (useChromelessParam && isTellalioUrlWithoutChromelessParam(url)) {
                    view.loadUrl(withChromelessParam(url));
                    return true;
                }
                return customWebClient.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Appends the flag as a valueless query parameter: a query x=1 becomes x=1&chromeless, and an
     * absent or empty query becomes just chromeless.
     */
    private static String withChromelessParam(String url) {
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        String newQuery = (query == null || query.isEmpty()) ? "chromeless" : query + "&chromeless";
        return uri.buildUpon().encodedQuery(newQuery).build().toString();
    }

    private void interceptUrls(String url) {
        for (BaseUrlInterceptor interceptor : interceptors) {
            interceptor.interceptUrl(url);
        }
    }

    /**
     * The flag counts if "chromeless" appears anywhere in the URL, path included. A URL with no
     * host gives a null host, so equals returns false.
     */
    private boolean isTellalioUrlWithoutChromelessParam(String url) {
        Uri uri = Uri.parse(url);
        // URLs such as about:blank have no host
        return BuildConfig.TELLALIO_HOME.getHost().equals(uri.getHost()) && url.indexOf("chromeless") == -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Swaps in an immutable empty list, so later history callbacks run no interceptors; adding
        // to it afterwards would throw UnsupportedOperationException.
        interceptors = Collections.emptyList();
    }
}
