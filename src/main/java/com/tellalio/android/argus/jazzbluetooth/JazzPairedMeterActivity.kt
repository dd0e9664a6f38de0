/*
 * Shows the paired meter screen, whose only action is going back. It binds the layout to this
 * activity's own JazzBluetoothPairingViewModel and routes the toolbar arrow through closeActivity.
 * The screen finishes when that model's goBackNavigation emits.
 */
package com.tellalio.android.argus.jazzbluetooth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.ActivityBluetoothPairedMeterBinding
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.CenteredCustomFontView

class JazzPairedMeterActivity : DisposableActivity() {

    private lateinit var binding: ActivityBluetoothPairedMeterBinding
    private val viewModel: JazzBluetoothPairingViewModel by viewModels()

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, JazzPairedMeterActivity::class.java)
            // SINGLE_TOP reuses the existing instance when this screen is already on top instead
            // of opening a duplicate.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_bluetooth_paired_meter)
        setUpViewModel()
        initBackArrow()
        // Any emission finishes the screen; the lifecycle-bound observer is removed when this
        // activity is destroyed.
        viewModel.goBackNavigation.observe(this, Observer { finish() })
    }

    private fun setUpViewModel() {
        binding.viewModel = viewModel
    }

    private fun initBackArrow() {
        val backArrow: CenteredCustomFontView = findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow)
        // The glyph comes from the icon map by name, and the click goes through the view model so
        // the screen closes only via goBackNavigation.
        backArrow.text = MaterialDesignIconMap.getInstance()["arrow_left"].toString()
        backArrow.setOnClickListener { viewModel.closeActivity(this) }
    }
}
