/*
 * Walks the user through granting location and Bluetooth, scans for a meter, and shows the pairing
 * result. onCreate binds the layout to the view model and wires the buttons to it. It colours the
 * two permission indicators for any state already granted, then observes view-model LiveData for
 * later grants, close, pairing and the start of scanning. A pairing can arrive from the view model
 * or from a BaseApplication event, and both routes go through showPaired, which shows a check mark
 * and after PAIRED_DELAY leaves for the paired-meter screen. Activity results are handed back to
 * the view model.
 */
package com.tellalio.android.argus.jazzbluetooth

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

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil

import com.tellalio.android.BaseApplication
import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.ActivityBluetoothPairingBinding
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class JazzPairingActivity : DisposableActivity() {

    private lateinit var binding: ActivityBluetoothPairingBinding

    /**
     * Scoped to this activity by viewModels(), so the same instance is returned across
     * configuration changes.
     */
    private val viewModel: JazzBluetoothPairingViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(LOG_TAG, "onCreate")
        // initialize data binding
        binding = DataBindingUtil.setContentView(this@JazzPairingActivity, R.layout.activity_bluetooth_pairing)
        setUpViewModel()
        viewModel.setupDeviceManager(this)

        // set up view content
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
        // Loaded once; the listener below restarts this same instance each time it ends.
        val animBounce: Animation =  AnimationUtils.loadAnimation(this, R.anim.bounce_anim)

       // The pairing text and bounce layout stay hidden until the scanning-animation event reveals
       // them.
       hideViews()
        // This covers state already granted when the screen opens; the observers below cover
        // grants made while it is open.
        if (viewModel.hasLocationPermission(this))
            this.locationPermittedViews()
        if (viewModel.isBluetoothTurnedOn(this))
            bluetoothPermissionViews()

        // After each grant the scan start is tried again, so scanning can begin as soon as the
        // view model's checks pass, whichever permission comes last.
        viewModel.bluetoothPermssionHandler.observe(this) {
            this.bluetoothPermissionViews()
            viewModel.startScanIfPermissionsGiven(this)
        }
        viewModel.locationPermissionHandler.observe(this) {
            locationPermittedViews()
            viewModel.startScanIfPermissionsGiven(this)
        }
        // listen to close events
        viewModel.goBackNavigation.observe(this) {
            this@JazzPairingActivity.finish()
        }
        // listen for a successful pairing
        viewModel.paired.observe(this) {
            this@JazzPairingActivity.showPaired(it!!)
        }
        // start discovering devices
        viewModel.startScanIfPermissionsGiven(this)

        viewModel.startScanningAnimation.observe(this){
            // Runs after SCANNING_DELAY (1000 ms): the text and bounce layout are shown first,
            // then the bounce starts.
            Handler().postDelayed({
                showViews()
                findViewById<LinearLayout>(R.id.bounceView).startAnimation(animBounce)
                animBounce.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation) {

                    }

                    override fun onAnimationStart(animation: Animation) {

                    }
                    // Starting the same animation again on each end keeps the bounce looping with
                    // no fixed count.
                    override fun onAnimationEnd(animation: Animation) {
                        // restart the bounce so it keeps repeating
                        findViewById<LinearLayout>(R.id.bounceView).startAnimation(animBounce)
                    }
                })
            }, SCANNING_DELAY)

        }
        // watch for JazzDevice in BaseApplication
        watchForBGMDevicePaired()

    }



    /**
     * Both the paired LiveData and the BaseApplication event lead here, each with a meter id.
     */
    private fun showPaired(meterId: String) {
        Log.i(LOG_TAG, "onPaired")
        // show the paired message for some time, then launch the PairedMeterActivity
        this.showCheckMark()
        // The connected event is posted at once, before the delay.
        TellalioEventBus.glucoseMeterConnected(applicationContext, meterId)
        // After PAIRED_DELAY (2000 ms) the activity finishes, then the paired-meter screen is
        // launched with this activity as the context.
        Handler().postDelayed({
            this@JazzPairingActivity.finish()

            viewModel.showPairedMeterActivity(this@JazzPairingActivity)
        }, PAIRED_DELAY)
    }

    /*
    * Watch for a blood glucose meter being paired and show it as paired.
    * */
    private fun watchForBGMDevicePaired() {
        // Events with no meter id extra are ignored; the explicit Unit is the callback's return
        // value.
        BaseApplication.watchForEvent("blood_glucose_meter_paired") { intent ->
            val meterId = intent.getStringExtra("blood_glucose_meter_id")
            if (meterId != null) {
                    showPaired(meterId)
            }
            Unit
        }
    }

    private fun hideViews() {
        findViewById<XMLTypefaceTextView>(R.id.pairing_meter_text).visibility = View.GONE
        findViewById<LinearLayout>(R.id.bounceViewLayout).visibility = View.GONE
    }

    private fun showCheckMark() {
        // The bounce layout and the bounced view are both hidden, so the looping animation is no
        // longer visible.
        findViewById<LinearLayout>(R.id.bounceViewLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.bounceView).visibility = View.GONE
        // Only the text changes here, not its visibility, so it shows only if showViews has
        // already run.
        findViewById<XMLTypefaceTextView>(R.id.pairing_meter_text).setText(getString(R.string.your_meter_is_now_paired))

        findViewById<LinearLayout>(R.id.checkMarkView).visibility = View.VISIBLE
    }

    private fun showViews() {
        findViewById<XMLTypefaceTextView>(R.id.pairing_meter_text).visibility = View.VISIBLE
        // The text is set again each time, replacing whatever it held before.
        findViewById<XMLTypefaceTextView>(R.id.pairing_meter_text).text = getString(R.string.pairing_with_meter)
        findViewById<LinearLayout>(R.id.bounceViewLayout).visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed on with the activity so the view model can handle them.
        viewModel.onActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * Called when Location has authorized
     */
    private fun locationPermittedViews() {
        findViewById<ImageView>(R.id.holocircle_location).setImageDrawable(
            ContextCompat.getDrawable(
                this@JazzPairingActivity,
                R.drawable.circle_shape_blue
            )
        )
        // SRC_OVER draws the solid filter colour over the blue circle drawable.
        findViewById<ImageView>(R.id.holocircle_location).setColorFilter(
            Color.parseColor("#464EA3"),
            PorterDuff.Mode.SRC_OVER
        )
        // The bar behind the indicator is tinted with gb_btn_color to match the granted state.
        ViewCompat.setBackgroundTintList(
            findViewById<LinearLayout>(R.id.locationBarView),
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.gb_btn_color))
        )
    }

    /**
     * Called when Bluetooth has authorized
     */
    private fun bluetoothPermissionViews() {
        // Same recolouring as for location, applied to the Bluetooth indicator and bar.
        findViewById<ImageView>(R.id.holocircle_bluetooth).setImageDrawable(
            ContextCompat.getDrawable(
                this@JazzPairingActivity,
                R.drawable.circle_shape_blue
            )
        )
        findViewById<ImageView>(R.id.holocircle_bluetooth).setColorFilter(
            Color.parseColor("#464EA3"),
            PorterDuff.Mode.SRC_OVER
        )

        ViewCompat.setBackgroundTintList(
            findViewById<LinearLayout>(R.id.bluetoothBarView),
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.gb_btn_color))
        )
    }

    private fun setUpViewModel() {
        binding.viewModel = viewModel
    }

    private fun initBackArrow() {
        // The cast throws ClassCastException if the view is not a CenteredCustomFontView.
        val backCrossView = findViewById<View>(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow) as CenteredCustomFontView
        // The text is the icon glyph looked up under "arrow_left" in the icon map.
        backCrossView.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString())
        // Closing goes through the view model rather than calling finish here.
        backCrossView.setOnClickListener { viewModel.closeActivity(this) }
    }

    companion object {

        private val LOG_TAG = JazzPairingActivity::class.java.simpleName

        /**
         * Both delays are in milliseconds for Handler.postDelayed.
         */
        const val PAIRED_DELAY = 2000L
        const val SCANNING_DELAY = 1000L

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, JazzPairingActivity::class.java).apply {
                // With FLAG_ACTIVITY_SINGLE_TOP, an instance already on top of the task receives
                // the intent instead of a new one being created.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            context.startActivity(intent)
        }
    }
}
