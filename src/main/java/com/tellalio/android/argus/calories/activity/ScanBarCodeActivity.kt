/*
 * Shows a barcode scanner screen driven by CaloriesViewModel. onCreate binds the layout and finds
 * the scanner view. It then wires the view model before colouring the status bar and toolbar. The
 * view model owns the capture manager and signals, through observed fields, when to finish and
 * when to resume capture. This activity also hands it permission handling on resume and the saving
 * of state.
 */
package com.tellalio.android.argus.calories.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil

import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.databinding.ActivityCustomBarcodeLayoutBinding
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.FillingView
import com.journeyapps.barcodescanner.CompoundBarcodeView

class ScanBarCodeActivity : DisposableActivity() {
    private val viewModel: CaloriesViewModel by viewModels()
    private var mBarcodeScannerView: CompoundBarcodeView? = null
    private lateinit var binding: ActivityCustomBarcodeLayoutBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_custom_barcode_layout)
        // This lookup must come before initViewModel, which passes this view to the capture
        // manager.
        mBarcodeScannerView = findViewById<View>(R.id.zxing_barcode_scanner) as CompoundBarcodeView
        initViewModel()
        ColorUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(
                this,
                R.color.calories_statusbar_color
            ), ContextCompat.getColor(this, R.color.calories_color)
        )
        findViewById<FillingView>(R.id.main_menu_toolbars).visibility = View.VISIBLE
        (findViewById<View>(R.id.main_menu_toolbars) as FillingView).setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.calories_color
            )
        )
    }

    private fun initViewModel() {
        binding.viewModel = (viewModel)
        // As a lifecycle observer, the view model gets this activity's lifecycle events directly.
        lifecycle.addObserver(viewModel)
        viewModel.initCaptureManager(this, mBarcodeScannerView, intent, null)

        viewModel.goBackNavigation.observe(
            this, {
                finish()
            }
        )
        viewModel.mCaptureOnResume.observe(this, {
            // initCaptureManager above is expected to have set mCapture. The !! throws if this
            // signal arrives while it is still null.
            viewModel.mCapture!!.onResume()
        })

    }

    override fun onResume() {
        super.onResume()
        // The view model's permission step runs on every resume, not only the first.
        viewModel.provideCameraPermission(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.onSaveInstanceState(outState)
        // Clearing outState after the view model writes to it throws away everything saved,
        // including what super stored, so a recreated activity receives an empty bundle.
        outState.clear()
    }


    companion object {
        fun start(context: Context) =
            context.startActivity(Intent(context, ScanBarCodeActivity::class.java))
    }
}
