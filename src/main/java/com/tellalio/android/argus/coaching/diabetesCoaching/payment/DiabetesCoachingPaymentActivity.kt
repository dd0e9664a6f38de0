/*
 * Hosts a WebView for a coaching checkout page and controls which links it may open. On create, it
 * reads a start URI from the intent and shows the loader. It then waits for the Play services
 * security provider and asks the view model for a checkout URL, which comes back through LiveData
 * and is loaded into the WebView. Every navigation goes through handleUri: coach-chat links close
 * the whole task, non-HTTPS links are swallowed, and the cancel path closes this screen. Page
 * events, load errors and the view model's loading state all drive the loader's visibility.
 */
package com.tellalio.android.argus.coaching.diabetesCoaching.payment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireCoachChatUriHandler
import com.tellalio.android.argus.utils.ActivityProvider
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.webview.DefaultWebView
import com.tellalio.android.argus.webview.DefaultWebViewClient
import com.tellalio.android.argus.webview.WebViewProvider
import com.google.android.gms.security.ProviderInstaller

/**
 * Implements WebViewProvider and ActivityProvider so that DefaultWebViewClient can reach this
 * screen's WebView and Activity.
 */
class DiabetesCoachingPaymentActivity : DisposableActivity(), WebViewProvider, ActivityProvider {

    /**
     * Set once by initParameters and read only after the security provider is installed.
     */
    private lateinit var defaultUri: Uri
    private lateinit var appWebView: DefaultWebView
    lateinit var viewModel: DiabetesCoachingPaymentViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_diabetes_coaching_payment)
        // initParameters must run before setupViewModel. setupViewModel's observers use
        // appWebView, which is assigned just below. That is fine because LiveData delivers values
        // only once the activity is started, after onCreate returns.
        initParameters()
        setupViewModel()
        appWebView = DefaultWebView(findViewById(R.id.webView), this)
        // Shown up front because nothing loads until provider installation and the checkout URL
        // request have both finished.
        findViewById<View>(R.id.loader).visibility = View.VISIBLE
        appWebView.webViewClient = object : DefaultWebViewClient(this, this) {
            override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)
                findViewById<View>(R.id.loader).visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<View>(R.id.loader).visibility = View.GONE
            }

            // This String overload serves older API levels. Both overloads go through handleUri,
            // so links are treated the same on every version.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val uri = Uri.parse(url)
                val consumed = handleUri(uri)
                return if (consumed) {
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, url)
                }
            }

            private fun handleUri(uri: Uri): Boolean {
                if (ClientQuestionnaireCoachChatUriHandler().handleUri(
                        this@DiabetesCoachingPaymentActivity,
                        uri,
                        null)) {
                    viewModel.onCoachUriHandled()
                    return true
                }
                if (securityHandling(uri)) {
                    return true
                }
                if (viewModel.onHandleUri(uri)) {
                    return true
                }
                return false
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val uri = request!!.url
                val consumed = handleUri(uri)
                return if (consumed) {
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, request)
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Hides the loader on a failed load so the spinner does not stay visible. The
                // second overload does the same for older API levels.
                findViewById<View>(R.id.loader).visibility = View.GONE
                super.onReceivedError(view, request, error)
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                findViewById<View>(R.id.loader).visibility = View.GONE
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            // A URI with no scheme gives null, which differs from "https", so it is consumed too.
            private fun securityHandling(uri: Uri): Boolean {
                val scheme = uri.scheme
                // Only HTTPS pages may be loaded; anything else is consumed
                val isSecuredScheme = "https" == scheme
                if (!isSecuredScheme) {
                    return true
                }
                return false
            }
        }
        // Updates the security provider before any network request. The checkout URL is requested
        // only on success. On failure the loader is hidden and the WebView stays empty.
        ProviderInstaller.installIfNeededAsync(
            this,
            object : ProviderInstaller.ProviderInstallListener {
                override fun onProviderInstalled() {
                    viewModel.loadPaymentUrl(defaultUri)
                }

                override fun onProviderInstallFailed(
                    errorCode: Int,
                    recoveryIntent: Intent?
                ) {
                    findViewById<View>(R.id.loader).visibility = View.GONE
                }
            })
    }

    private fun initParameters() {
        // Throws if the activity was started without the extra. start() always supplies it.
        defaultUri = intent.getParcelableExtra<Uri>(KEY_DEFAULT_URI)!!
    }

    private fun setupViewModel() {
        viewModel =
            ViewModelProviders.of(this).get(DiabetesCoachingPaymentViewModel::class.java)
        // Each checkout URL the view model posts is loaded into the WebView.
        viewModel.webViewUrlLiveData.observe(this, { paymentUrl ->
            appWebView.loadUrl(paymentUrl.toString())
        })
        viewModel.loadingLiveData.observe(this, { isLoading ->
            findViewById<View>(R.id.loader).visibility = if (isLoading) View.VISIBLE else View.GONE
        })
        // finish closes only this screen, while finishAffinity also closes the activities below it
        // in the same task. Both subscriptions are disposed when the activity is destroyed.
        viewModel.finishNavigation
            .subscribe({ finish() }, logOnError)
            .disposeOnDestroy()

        viewModel.finishAffinityNavigation
            .subscribe({ finishAffinity() }, logOnError)
            .disposeOnDestroy()
    }

    override fun provideWebView(): WebView {
        return findViewById(R.id.webView)
    }

    override fun provideActivity(): Activity {
        return this
    }

    companion object {

        private const val KEY_DEFAULT_URI = "DEFAULT_URI"

        /**
         * Puts the start URI under KEY_DEFAULT_URI, which initParameters reads back.
         */
        fun start(context: Activity, uri: Uri) {
            context.startActivity(Intent(context, DiabetesCoachingPaymentActivity::class.java)
                .apply {
                    putExtra(KEY_DEFAULT_URI, uri)
                })
        }
    }
}
