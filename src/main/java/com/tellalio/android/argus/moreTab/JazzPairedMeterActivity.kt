/*
 * Shows the paired-meter screen. onCreate inflates the layout, binds the pairing view model to it
 * and sets up a back arrow whose click is routed through the view model; the activity finishes
 * whenever goBackNavigation emits, so closing always passes through the view model.
 */
package com.tellalio.android.argus.moreTab

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.ActivityBluetoothPairedMeterBinding
import com.tellalio.android.argus.jazzbluetooth.JazzBluetoothPairingViewModel
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.CenteredCustomFontView

class JazzPairedMeterActivity : DisposableActivity() {
    private lateinit var binding: ActivityBluetoothPairedMeterBinding
    lateinit var viewModel: JazzBluetoothPairingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_bluetooth_paired_meter
        )
        setUpViewModel()
        initBackArrow()

        // Observing with this activity as lifecycle owner stops delivery once it is destroyed; the
        // emitted value itself is ignored.
        viewModel.goBackNavigation.observe(this, Observer { finish() })
    }

    private fun setUpViewModel() {
        viewModel = ViewModelProviders.of(this).get(JazzBluetoothPairingViewModel::class.java)
        binding.setViewModel(viewModel)
    }

    private fun initBackArrow() {
        val backArrow = findViewById<View>(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow) as CenteredCustomFontView
        // The glyph comes from looking up "arrow_left" in the icon map, converted to text for the
        // custom font view.
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString())
        backArrow.setOnClickListener { viewModel.closeActivity(this) }
    }

    companion object {

        fun start(context: Context) {
            // SINGLE_TOP reuses an instance already at the top of the task rather than pushing
            // another.
            val intent = Intent(context, JazzPairedMeterActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
        }
    }
}
