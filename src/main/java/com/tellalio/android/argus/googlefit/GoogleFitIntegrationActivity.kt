/*
 * Hosts the screen for connecting and disconnecting Google Fit, acting as the passive view half of
 * GoogleFitIntegrationContract while a GoogleFitIntegrationPresenterImpl makes the decisions.
 * onCreate builds the presenter and hands it the optional screen-of-origin extra. The activity
 * then forwards its own lifecycle (onResume, onDestroy), both button taps and the account-chooser
 * result to it. The presenter calls back into the View methods to set the status label, toggle
 * which button shows and raise toasts. start is the launch entry point that attaches the origin
 * extra.
 */
package com.tellalio.android.argus.googlefit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.googlefit.GoogleFitIntegrationContract.Companion.STATUS_CONNECTED
import com.tellalio.android.argus.googlefit.GoogleFitIntegrationContract.Companion.STATUS_CONNECTING
import com.tellalio.android.argus.googlefit.GoogleFitIntegrationContract.Companion.STATUS_DISCONNECTED
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class GoogleFitIntegrationActivity : BaseCommonActivity(), GoogleFitIntegrationContract.View {

    /**
     * Null until onCreate. Every later use asserts non-null, so lifecycle and click callbacks rely
     * on onCreate having assigned it first.
     */
    private var presenter: GoogleFitIntegrationContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_google_fit_integration)
        initToolbar()

        // The activity is passed for both constructor arguments. The presenter must exist before
        // its onCreate below and before either listener can fire.
        presenter = GoogleFitIntegrationPresenterImpl(this, this)
        val intent = intent
        // May be null when the activity is launched without going through start; the presenter's
        // onCreate accepts a nullable value.
        val stringExtra = intent.getStringExtra(SCREEN_FROM)
        presenter!!.onCreate(stringExtra)

        // The analytics event is logged on every tap, before the presenter is asked to connect,
        // whether or not the connection later succeeds.
        findViewById<AppCompatButton>(R.id.google_fit_connect_button).setOnClickListener {
            logCTEvents()
            presenter!!.onConnectionRequest()
        }
        findViewById<AppCompatButton>(R.id.google_fit_disconnect_button).setOnClickListener { presenter!!.onDisconnectRequest() }

        // Runs after initToolbar has already set an explicit status bar colour, so this
        // theme-based call is the last one applied to the status bar.
        val tintDrawableHelper = TintDrawableHelper(this)
        tintDrawableHelper.setupStatusBarBackgroundFromTheme(this)
    }

    private fun logCTEvents(){
        val cleverTapEventsLogger = CleverTapEventsLogger()
        cleverTapEventsLogger.logEvent("Google Fit Enabled")
    }

    override fun onResume() {
        super.onResume()
        presenter!!.onResume()
    }

    protected override fun onDestroy() {
        super.onDestroy()
        presenter!!.onDestroy()
    }

    private fun initToolbar() {
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
                .text = MaterialDesignIconMap.getInstance().get("arrow_left")
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setOnClickListener { finish() }

        setToolBarBackgroundTheme(TintDrawableHelper(this))
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.default_status_bar_color))

    }

    private fun setToolBarBackgroundTheme(tintDrawableHelper: TintDrawableHelper) {
        findViewById<Toolbar>(R.id.toolbar_main).setBackgroundColor(
                ContextCompat.getColor(this, R.color.colorPrimary)
        )
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setTextColor(
                ContextCompat.getColor(this, R.color.white)
        )
        ColorUtils.setToolbarTextAndIconColors(findViewById<Toolbar>(R.id.toolbar_main) as ViewGroup, ContextCompat.getColor(this, R.color.white))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Maps one of the three contract constants to a label colour and string resource. Connecting
     * and disconnected share the gray; only connected uses green. The same label view receives
     * both the colour and the text.
     */
    override fun setConnectionStatus(status: Int) {
        var connectionColor = 0
        var connectionTextId = 0
        when (status) {

            STATUS_CONNECTING -> {
                connectionColor = ContextCompat.getColor(this, R.color.user_details_gray)
                connectionTextId = R.string.google_fit_integration_status_connecting
            }

            STATUS_CONNECTED -> {
                connectionColor = ContextCompat.getColor(this, R.color.green_color)
                connectionTextId = R.string.google_fit_integration_status_connected
            }

            STATUS_DISCONNECTED -> {
                connectionColor = ContextCompat.getColor(this, R.color.user_details_gray)
                connectionTextId = R.string.google_fit_integration_status_disconnect
            }
        }
        findViewById<XMLTypefaceTextView>(R.id.curent_status).setTextColor(connectionColor)
        findViewById<XMLTypefaceTextView>(R.id.curent_status).setText(connectionTextId)
    }

    /**
     * Only the Google Fit account-chooser request code is handled. On RESULT_OK the presenter's
     * connection request runs again, so the flow resumes after the user picks an account. Any
     * other result, including a cancel, shows the permission toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GoogleFitServiceImpl.GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION) {
            if (resultCode == Activity.RESULT_OK) {
                presenter!!.onConnectionRequest()
            } else {
                showAuthorizationError()
            }
        }
    }

    override fun showAuthorizationError() {
        Toast.makeText(this, "Accepting permission is required to use Google Fit", Toast.LENGTH_SHORT)
                .show()
    }

    override fun showGoogleFitError() {
        Toast.makeText(this, "Google Fit authorization error", Toast.LENGTH_SHORT).show()
    }

    override fun showOfflineError() {
        Toast.makeText(this, "Internet connection is required to make Google Fit connection", Toast.LENGTH_SHORT)
                .show()
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button takes no layout space.
     */
    override fun setConnectionButtonVisible(visible: Boolean) {
        findViewById<AppCompatButton>(R.id.google_fit_connect_button).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setDisconnectButtonVisible(visible: Boolean) {
        findViewById<AppCompatButton>(R.id.google_fit_disconnect_button).visibility = if (visible) View.VISIBLE else View.GONE
    }

    companion object {

        private const val SCREEN_FROM = "screenFrom"

        /**
         * Attaches the origin name under SCREEN_FROM; onCreate reads the same key back, so the two
         * must stay in sync.
         */
        fun start(context: Context, screenFromName: String) {
            val intent = Intent(context, GoogleFitIntegrationActivity::class.java)
            intent.putExtra(SCREEN_FROM, screenFromName)
            context.startActivity(intent)
        }
    }

}
