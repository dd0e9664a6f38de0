/*
 * Shows the better-insights screen and routes its two choices. The yes option asks the ViewModel
 * to open SetLowBGValuesActivity, after which the posted finishNavigation event closes this
 * screen. The not-now option only finishes, opening nothing. Only the ViewModel's navigation and
 * binding are used here, and no GlucoseBuddyParameters is created.
 */
package com.tellalio.android.argus.bgOnboardings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.ActivityGetBetterInsightsBinding
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * Activity class, to display Get Insight Screen
 */
class GetBetterInsightsActivity : DisposableActivity() {
    private lateinit var binding: ActivityGetBetterInsightsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_get_better_insights)
        val viewModel = ViewModelProviders.of(this).get(BGInsightViewModel::class.java)
        binding.viewModel = viewModel
        // Observe and initialize the functions of bg insight view model
        viewModel.finishNavigation.observe(
            this
        ) {
            finish()
        }
        // on Get Insight Screen Yes,Of Course Click
       findViewById<ConstraintLayout>(R.id.yesOfCourse).setOnClickListener {
            // Passes this activity as the Context that starts the next screen; finishing happens
            // later through the observer above.
            viewModel.setLowBGValueActivity(this)
        }
      // on Get Insight Screen Not Now Click
       findViewById<XMLTypefaceTextView>(R.id.notNow).setOnClickListener {
            finish()
        }
    }

    companion object {
        /**
         * JvmStatic lets Java callers use start as a static method; it launches the screen with a
         * plain Intent and no extras.
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(
                Intent(context, GetBetterInsightsActivity::class.java)
            )
        }
    }
}
