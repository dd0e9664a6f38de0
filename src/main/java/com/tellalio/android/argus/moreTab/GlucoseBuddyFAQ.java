/*
 * Shows a web-hosted FAQ page inside an activity that has a tinted toolbar and a back arrow which
 * closes it. start builds the launching intent. onCreate inflates the layout, configures the
 * WebView for JavaScript and fit-to-width zooming, and shows a progress dialog that the
 * WebViewClient dismisses once a page finishes loading. Link taps stay inside the same WebView,
 * and load errors appear as a short toast.
 */
package com.tellalio.android.argus.moreTab;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;

public class GlucoseBuddyFAQ extends AppCompatActivity {

    /**
     * Uses FLAG_ACTIVITY_SINGLE_TOP, so if this activity is already at the top of the task, the
     * existing instance is reused instead of a second copy being stacked.
     */
    public static void start(Context context)
    {
        Intent intent = new Intent(context, GlucoseBuddyFAQ.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gb_faq);
        // Must run after setContentView, because it looks up the arrow inside the inflated layout.
        initBackArrow();

        FillingView fillingView = (FillingView) findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbars);
        fillingView.setVisibility(View.VISIBLE);
        fillingView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

        WebView webView = (WebView) findViewById(com.cyvoria.glucosebuddyfree.R.id.webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(true);
        // A wide viewport combined with overview mode loads the page zoomed out to the screen
        // width, and the built-in zoom controls let the user zoom back in.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        final ProgressDialog progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(getString(R.string.loading));
        // Shown before the first load starts and dismissed only in onPageFinished, which can fire
        // again for later pages; the isShowing check keeps repeat calls harmless.
        progressDialog.show();
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Toast.makeText(GlucoseBuddyFAQ.this, "Error:" + description, Toast.LENGTH_SHORT).show();
            }
        });

        webView.loadUrl("https://www.glucose-help.example/blog/glucose_buddy_update_faq?chromeless=true");
    }

    private void initBackArrow() {
        CenteredCustomFontView arrow = (CenteredCustomFontView) findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow);
        arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        arrow.setOnClickListener(v -> finish());
    }
}
