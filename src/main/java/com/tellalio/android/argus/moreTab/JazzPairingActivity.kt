/*
 * Runs the screen where a glucose meter is paired over Bluetooth. onCreate binds the layout, gets
 * the view model and wires the buttons to it, then reacts to the view model's LiveData. A
 * permission change recolors its indicator and retries the scan. A scan start reveals the scanning
 * views after a delay and loops a bounce animation. A pairing shows a checkmark, posts an event,
 * then finishes and opens the paired-meter screen. A second pairing source is an application-wide
 * event registered at the end of onCreate.
 */
package com.tellalio.android.argus.moreTab

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.tellalio.android.BaseApplication
import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.ActivityBluetoothPairingBinding
import com.tellalio.android.argus.jazzbluetooth.JazzBluetoothPairingViewModel
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.Consumer
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * This activity shows the user the progress of pairing their glucose meter with the app.
 */

class JazzPairingActivity : DisposableActivity() {

    /**
     * Assigned only in setUpViewModel. Any use before that throws
     * UninitializedPropertyAccessException, so nothing in onCreate may touch it earlier.
     */
    lateinit var viewModel: JazzBluetoothPairingViewModel
    private lateinit var binding: ActivityBluetoothPairingBinding

    companion object {
        /** The length of time to display the success message before dismissing the activity */
        const val PAIRED_DELAY = 2000L

        /** The delay before the scanning animation is shown */
        const val SCANNING_DELAY = 1000L
        
        protected val LOG_TAG = JazzPairingActivity::class.java.simpleName

        /** Starts the activity */
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, JazzPairingActivity::class.java)
            // With SINGLE_TOP, if this activity is already on top of the task, the intent is
            // delivered to it instead of creating a second instance.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(LOG_TAG, "onCreate")

        // This must run before setUpViewModel, because setUpViewModel writes binding.viewModel.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_bluetooth_pairing)
        setUpViewModel()
        // The view model is ready here because setUpViewModel ran on the line above.
        viewModel.setupDeviceManager(this)

        initBackArrow()

        findViewById<XMLTypefaceTextView>(R.id.moreInfo).setOnClickListener {
            viewModel.showBluetoothActivity(this)
        }

        findViewById<Button>(R.id.btnBluetooth).setOnClickListener {
            viewModel.onBluetoothDialogAccepted(this)
        }
        findViewById<Button>(R.id.btnLocation).setOnClickListener {
            viewModel.onLocationDialogAccepted(this)
        }
        // Loaded once and captured by the scanning observer, so the looping listener restarts this
        // same Animation instance.
        val bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_anim)

        //hides views until the scanning animation starts
        hideViews()

        //checks for location permission
        if (viewModel.hasLocationPermission(this)) {
            //changes color of location icon if given permission
            locationPermittedViews()
        }
        // This check and the location check are independent. Each recolors only its own indicator,
        // and either, both or neither may apply.
        if (viewModel.isBluetoothTurnedOn(this)) {
            //changes color of bluetooth icon if turned on
            bluetoothPermissionViews()
        }

        // Both permission observers recolor their indicator and then ask for the scan again,
        // adding to the direct request made after these observers are registered.
        viewModel.bluetoothPermssionHandler.observe(this, Observer {
            bluetoothPermissionViews()
            viewModel.startScanIfPermissionsGiven(this)
        })
        viewModel.locationPermissionHandler.observe(this, Observer {
            locationPermittedViews()
            viewModel.startScanIfPermissionsGiven(this)
        })
        viewModel.goBackNavigation.observe(this, Observer {
            finish()
        })
        // The !! throws NullPointerException if paired ever emits null.
        viewModel.paired.observe(this, Observer { meterId ->
            showPaired(meterId!!)
        })

        viewModel.startScanIfPermissionsGiven(this)

        viewModel.startScanningAnimation.observe(this, Observer {
            // The no-argument Handler posts to the looper of the calling thread, here the main
            // thread. The views appear SCANNING_DELAY (1000 ms) after each emission.
            Handler().postDelayed({
                showViews()
                findViewById<LinearLayout>(R.id.bounceView).startAnimation(bounceAnimation)
                // setAnimationListener replaces any earlier listener. Because onAnimationEnd
                // starts the same animation again, the bounce repeats with no end.
                bounceAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation) = Unit
                    override fun onAnimationStart(animation: Animation) = Unit
                    override fun onAnimationEnd(animation: Animation) {
                        findViewById<LinearLayout>(R.id.bounceView).startAnimation(bounceAnimation)
                    }
                })
            }, SCANNING_DELAY)
        })
        // Pairing can also be reported through this application-wide event, which leads to the
        // same showPaired as the paired LiveData.
        watchForBGMDevicePaired()
    }

    /**
     * Swaps the scanning UI for the checkmark at once and reports the meter ID. The screen itself
     * closes only after PAIRED_DELAY (2000 ms).
     */
    private fun showPaired(meterId: String) {
        Log.i(LOG_TAG, "onPaired")
        //shows blue checkmark once the meter is paired
        showCheckMark()
        TellalioEventBus.glucoseMeterConnected(applicationContext, meterId)
        // finish() only marks the activity as finishing, so this is still a usable Context when
        // the view model opens the next screen in the same callback.
        Handler().postDelayed({
            finish()
            // Show the paired meter screen
            viewModel.showPairedMeterActivity(this)
        }, PAIRED_DELAY)
    }


    /**
     * Watch for the broadcast sent when a blood glucose meter is paired
     */
    private fun watchForBGMDevicePaired() {
        BaseApplication.watchForEvent("blood_glucose_meter_paired", object : Consumer<Intent> {
            override fun consume(intent: Intent) {
                // A broadcast without this extra yields null and is ignored by the let below, so
                // showPaired never sees a missing ID.
                val deviceId = intent.getStringExtra("blood_glucose_meter_id")
                deviceId?.let {
                    showPaired(deviceId)
                }
            }
        })
    }

    /**
     * Hides the status text and the bounce container in onCreate. showViews reverses both once the
     * scanning delay has passed.
     */
    private fun hideViews() {
        val pairingMeterText = findViewById<XMLTypefaceTextView>(R.id.pairing_meter_text)
        pairingMeterText.visibility = View.GONE

        val bounceViewLayout = findViewById<LinearLayout>(R.id.bounceViewLayout)
        bounceViewLayout.visibility = View.GONE
    }

    /**
     * Hides both the bounce container and the inner bounce view, replaces the status text, then
     * reveals the checkmark container.
     */
    private fun showCheckMark() {

        val bounceViewLayout = findViewById<LinearLayout>(R.id.bounceViewLayout)
        bounceViewLayout.visibility = View.GONE

        var bounceView = findViewById<LinearLayout>(R.id.bounceView)
        bounceView.visibility = View.GONE

        val pairingMeterText = findViewById<XMLTypefaceTextView>(R.id.pairing_meter_text)
        pairingMeterText.text = getString(R.string.your_meter_is_now_paired)

        val checkMarkView = findViewById<LinearLayout>(R.id.checkMarkView)
        checkMarkView.visibility = View.VISIBLE
    }

    /**
     * Sets the text as well as the visibility, so the status line reads as pairing in progress
     * whenever scanning is shown.
     */
    fun showViews() {

        val pairingMeterText = findViewById<XMLTypefaceTextView>(R.id.pairing_meter_text)
        pairingMeterText.visibility = View.VISIBLE

        val pairingMeterTextView = findViewById<XMLTypefaceTextView>(R.id.pairing_meter_text)
        pairingMeterTextView.text = getString(R.string.pairing_with_meter)

        val bounceViewLayout = findViewById<LinearLayout>(R.id.bounceViewLayout)
        bounceViewLayout.visibility = View.VISIBLE

    }

    /**
     * Swaps the location circle's drawable and draws the parsed color over it with SRC_OVER, then
     * tints the location bar with gb_btn_color.
     */
    private fun locationPermittedViews() {
        findViewById<ImageView>(R.id.holocircle_location).setImageDrawable(getDrawable(R.drawable.circle_shape_blue))
        findViewById<ImageView>(R.id.holocircle_location).setColorFilter(Color.parseColor("#464EA3"), PorterDuff.Mode.SRC_OVER)
        ViewCompat.setBackgroundTintList(findViewById<LinearLayout>(R.id.locationBarView), ColorStateList.valueOf(resources.getColor(R.color.gb_btn_color)))
    }

    /**
     * Same three steps as locationPermittedViews, applied to the Bluetooth circle and bar.
     */
    private fun bluetoothPermissionViews() {
        findViewById<ImageView>(R.id.holocircle_bluetooth).setImageDrawable(getDrawable(R.drawable.circle_shape_blue))
        findViewById<ImageView>(R.id.holocircle_bluetooth).setColorFilter(Color.parseColor("#464EA3"), PorterDuff.Mode.SRC_OVER)
        ViewCompat.setBackgroundTintList(findViewById<LinearLayout>(R.id.bluetoothBarView), ColorStateList.valueOf(resources.getColor(R.color.gb_btn_color)))
    }

    /**
     * Every result is forwarded without filtering by requestCode, so the view model alone decides
     * which results matter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewModel.onActivityResult(this, requestCode, resultCode, data)
    }

    private fun setUpViewModel() {
        // ViewModelProviders.of(this) scopes the view model to this activity, so the same instance
        // is returned across configuration changes. Assigning it to the binding lets layout
        // expressions reach it.
        viewModel = ViewModelProviders.of(this).get(JazzBluetoothPairingViewModel::class.java)
        binding.viewModel = viewModel
    }

    /** Sets up the back arrow that takes the user out of the activity when they click it */
    private fun initBackArrow() {
        // The cast throws ClassCastException if the view with this ID is not a
        // CenteredCustomFontView. The ID is taken from a different R class than the one used for
        // the layout.
        val backArrow = findViewById<View>(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow) as CenteredCustomFontView
        val iconMap = MaterialDesignIconMap.getInstance()
        // The arrow is drawn as a font glyph: the text is the icon map's entry for "arrow_left".
        backArrow.text = iconMap["arrow_left"].toString()
        backArrow.setOnClickListener {
            // Closing goes through the view model rather than calling finish() here.
            viewModel.closeActivity(this)
        }
    }
}
