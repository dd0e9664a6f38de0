/*
 * Collects a promo code and submits it through validatePromoCode, sometimes with the device's GPS
 * position. start launches the screen with a boolean extra that onCreate reads into postPromoCode
 * before wiring the views in showData. The redeem button runs a two-step flow when
 * providerCodeLocationRequest is set: the first press swaps the text and hides the field, and the
 * second asks for location permission and then reaches checkForLocation. checkForLocation submits
 * with a cached fix in loc, or else registers mLocationManagerLocationListener, whose first fix
 * submits once and sets postLocation. Without that flag, a granted permission goes through
 * checkForLocation, and a missing one submits with zero coordinates.
 */
package com.tellalio.android

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.app.ProgressDialog
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView

import androidx.core.app.ActivityCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.permissions.DialogActivity
import com.tellalio.android.argus.permissions.IfGrantedThen
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.LocationPermissionCallback
import com.tellalio.android.argus.permissions.Permission
import com.tellalio.android.argus.permissions.Permissions
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.XMLTypefaceTextView

open class ProviderCodeSetUpActivity: RedeemPromoCodeActivity(){
    companion object {
        const val PROMO_CODE = "PROMO_CODE"

        /**
         * The flag is stored under PROMO_CODE, and onCreate reads it back with a default of false.
         */
        fun start(context: Context, postPromoCode: Boolean) {
            val intent = Intent(context, ProviderCodeSetUpActivity::class.java)
            intent.putExtra(PROMO_CODE, postPromoCode)
            context.startActivity(intent)
        }
    }
    lateinit var progressBar: ProgressDialog
    var postPromoCode: Boolean = false
    private var providerCodePurchase = false
    private var providerCodeLocationRequest = false
    private var postLocation: Boolean = false
    /**
     * Only the location listener assigns this, so every read is guarded by isInitialized or
     * follows an assignment in the same callback.
     */
    private lateinit var loc: Location
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_referral_code)
        val intent = intent
        if (intent != null) {
            postPromoCode = intent.getBooleanExtra(PROMO_CODE, false)
            showData()
        }
        // These flags are read after showData, which is safe because the click listener only
        // checks them when the button is pressed.
        providerCodePurchase = AZB.getProviderCodePurchase()
        providerCodeLocationRequest = AZB.getProviderCodeLocationRequest()
    }

    override fun onResume() {
        super.onResume()
        // The settings screens extend this one with a layout of their own, which has no code field.
        findViewById<EditText?>(R.id.editText)?.requestFocus()
    }

    override fun onBackPressed() {
        KeyboardUtils.hideKeyboard(this)
        super.onBackPressed()
    }

    override fun onDestroy() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(mLocationManagerLocationListener)
        super.onDestroy()
    }

    private fun checkForLocation(){

        // With GPS on, a cached fix is used at once; otherwise updates are asked for every 1000 ms
        // with no minimum distance, delivered on the calling thread's looper.
        if(isGPSEnabled()){
            initializeProgressBar()
            if (::loc.isInitialized) {
                val promocode = findViewById<EditText>(R.id.editText).text.toString()
                validatePromoCode(promocode,loc.latitude, loc.longitude, postPromoCode, providerCodePurchase, true, false, this, progressBar)
            } else {
                val mLM = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                mLM.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0f, mLocationManagerLocationListener, Looper.myLooper())
            }
        }else{
            // Opens the system location settings and still registers for updates, so a fix that
            // arrives once GPS is turned on reaches onLocationChanged; no progress dialog is shown
            // on this path.
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            val mLM = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            mLM.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0f, mLocationManagerLocationListener, Looper.myLooper())
        }
    }

    private fun showData() {
        val editText = findViewById<EditText>(R.id.editText)
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE)
        findViewById<ImageView>(R.id.closeIcon).setOnClickListener{ v -> KeyboardUtils.hideKeyboard(this);finish()}
        // Puts the cursor after any text already in the field.
        val selectionIndex: Int = editText.getText().length
        editText.setSelection(selectionIndex)
        KeyboardUtils.showSoftKeyboard(editText)
        // Enter or Done only hides the keyboard; returning false leaves the key for the default
        // editor handling.
        editText.setOnEditorActionListener { v, actionId, event ->
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideSoftKeyboard(editText)
            }
            false

        }

        findViewById<XMLTypefaceTextView>(R.id.redeemButton).setOnClickListener {
            KeyboardUtils.hideSoftKeyboard(editText)
            // "Okay" is the label set by hidePromoCodeUI, so this branch is the second press of
            // the location-verification flow.
            if(findViewById<XMLTypefaceTextView>(R.id.redeemButton).text == "Okay"){
                val context = this
                if ( ActivityCompat.checkSelfPermission( context, ACCESS_FINE_LOCATION ) !=
                        PackageManager.PERMISSION_GRANTED ) {

                    // The in-app explanation dialog comes first, and only an accept moves on to
                    // the system permission request.
                    DialogActivity.showPermissionDialog(context, object : LocationPermissionCallback {
                        override fun onPermissionAccepted() {
                            showPermissionSystemDialog()
                        }

                        // Declining leaves the screen as it is, so the user can press the button
                        // again.
                        override fun onPermissionDenied() {

                        }
                    })

                } else {
                    showPermissionSystemDialog()
                }
            }else {
                // After hidePromoCodeUI the field is GONE, so this branch runs only before the
                // label has changed.
                if(editText.visibility==View.VISIBLE) {
                    if (providerCodeLocationRequest) {
                        hidePromoCodeUI()
                    } else {
                        if (hasPermissions()) {
                            checkForLocation()
                        } else {
                            initializeProgressBar()
                            // Without location permission the code is sent with 0.0 latitude and
                            // longitude and the location boolean set to false.
                            validatePromoCode(editText.text.toString(), 0.0, 0.0, postPromoCode, providerCodePurchase, false, false, this, progressBar)
                        }
                    }
                }
            }
        }
    }

    /**
     * Declared protected and mutable so subclasses can reach it; onDestroy unregisters whichever
     * instance this holds at that time.
     */
    protected var mLocationManagerLocationListener: LocationListener = object : LocationListener {

        override fun onLocationChanged(location: Location) {
            loc = location
            // Only the first location fix triggers validation
            if(!postLocation) {
                // The progress dialog may not exist yet when the fix follows the GPS-off path in
                // checkForLocation.
                if(!this@ProviderCodeSetUpActivity::progressBar.isInitialized) {initializeProgressBar()}
                val promocode = findViewById<EditText>(R.id.editText).text.toString()
                validatePromoCode(promocode,loc.latitude, loc.longitude, postPromoCode, providerCodePurchase, true, false, this@ProviderCodeSetUpActivity, progressBar)
                // Set after the call, so every later fix only refreshes loc.
                postLocation = true
            }
        }

        override fun onProviderDisabled(provider: String) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }

    }

    /**
     * Each call builds and shows a new cancelable dialog and stores it in progressBar, which is
     * then handed to validatePromoCode.
     */
    private fun initializeProgressBar(){
        progressBar = ProgressDialog(this)
        progressBar.setCancelable(true)
        progressBar.setMessage(
                "Validating promocode...")
        progressBar.show()
    }

    /**
     * Uses the permissions preset, while the click handler checks ACCESS_FINE_LOCATION directly.
     */
    private fun hasPermissions(): Boolean {
        return PermissionsHandler.hasPermissionsAlready(Permissions.Preset.LOCATION_PERMISSION,this)
    }

    /**
     * Swaps in the verification texts and relabels the button to "Okay", which sends the next
     * click into the permission branch.
     */
    private fun hidePromoCodeUI(){
        findViewById<XMLTypefaceTextView>(R.id.referralCodeText).setText(getString(R.string.verification_required))
        findViewById<XMLTypefaceTextView>(R.id.codeText).setText(getString(R.string.redeem_based_on_location))
        findViewById<XMLTypefaceTextView>(R.id.redeemButton).setText("Okay")
        findViewById<EditText>(R.id.editText).setVisibility(View.GONE)
    }

    private fun checkGpsStatus(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun isGPSEnabled(): Boolean{
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Internal so the dialog callback can call it; any Throwable raised while asking for the
     * permission is logged instead of crashing the screen.
     */
    internal fun showPermissionSystemDialog() {
        try {
                val permissionHandler = PermissionsHandler.withContextOf(this)
                permissionHandler.tryToObtain(
                        Permission.ACCESS_FINE_LOCATION,
                        IfGrantedThen {
                            // checkForLocation opens the location settings itself when GPS
                            // is off.
                            checkForLocation()

                        },
                        IfNotGrantedThen {
                            // A refused system permission ends the flow without feedback.
                            IfNotGrantedThen.DO_NOTHING
                        },
                )
        } catch (e: Throwable) {
            Log.e("LOG_TAG", "Error while receiving argus permissions broadcast!", e)
        }
    }

}
