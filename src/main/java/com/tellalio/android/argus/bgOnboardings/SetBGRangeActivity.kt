/*
 * Shows the BG range screen, whose only action opens SetInputBGValuesActivity through the
 * ViewModel. The ViewModel then posts finishNavigation, and the observer here closes this screen,
 * so going back from the input screen does not return here.
 */
package com.tellalio.android.argus.bgOnboardings

import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.ActivityBgRangeBinding
import com.tellalio.android.argus.utils.framework.DisposableActivity

class SetBGRangeActivity:DisposableActivity() {

    private lateinit var binding: ActivityBgRangeBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_bg_range)
        // Each activity obtains its own BGInsightViewModel, so nothing set on this instance is
        // visible to the input screen's instance.
        val viewModel = ViewModelProviders.of(this).get(BGInsightViewModel::class.java)
        binding.viewModel = viewModel
        // Observe and initialize the functions of bg insight view model
        viewModel.finishNavigation.observe(
            this
        ) {
            finish()
        }

        // on Set Range btn click
       findViewById<ConstraintLayout>(R.id.setBGRange).setOnClickListener {
            viewModel.setBGInputValueActivity(this)
        }
    }
}
