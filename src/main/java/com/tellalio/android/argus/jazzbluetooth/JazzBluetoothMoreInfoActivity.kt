/*
 * Shows an information screen whose only action is going back. It binds the layout to this
 * activity's own JazzBluetoothPairingViewModel and sends the toolbar arrow through closeActivity.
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
import com.tellalio.android.argus.databinding.ActivityBluetoothMoreInfoBinding
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.CenteredCustomFontView

class JazzBluetoothMoreInfoActivity : DisposableActivity() {

    private lateinit var binding: ActivityBluetoothMoreInfoBinding
    private val viewModel: JazzBluetoothPairingViewModel by viewModels()


    companion object {
        fun start(context: Context) {
            val intent = Intent(context, JazzBluetoothMoreInfoActivity::class.java)
            // With SINGLE_TOP, starting this screen while it is already on top reuses that
            // instance instead of stacking a second copy.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_bluetooth_more_info)
        setUpViewModel()
        initBackArrow()
        // Any emission finishes the screen; the observer follows this activity's lifecycle and is
        // removed when it is destroyed.
        viewModel.goBackNavigation.observe(this, Observer { finish() })
    }

    private fun setUpViewModel() {
        binding.viewModel = viewModel
    }

    private fun initBackArrow() {
        val backArrow: CenteredCustomFontView = findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow)
        // The arrow is an icon-font glyph looked up by name, and its click goes through the view
        // model so that goBackNavigation is the one path that closes the screen.
        backArrow.text = MaterialDesignIconMap.getInstance()["arrow_left"].toString()
        backArrow.setOnClickListener { viewModel.closeActivity(this) }
    }
}
