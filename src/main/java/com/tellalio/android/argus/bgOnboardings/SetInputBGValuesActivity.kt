/*
 * Lets the user enter low and high BG range values and checks them before moving on. onCreate
 * creates the ViewModel's GlucoseBuddyParameters, builds the watchers, attaches the low and high
 * watchers to the two fields, and then prefills each field from the stored value unless it equals
 * DEFAULT_VALUE. The Continue handler reads the stored strings back from parameter, not from the
 * fields. It blocks navigation only when both parse as numbers and low is not below high.
 */
package com.tellalio.android.argus.bgOnboardings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.ActivitySetInputBgValuesBinding
import com.tellalio.android.argus.utils.framework.DisposableActivity

class SetInputBGValuesActivity: DisposableActivity() {
    private lateinit var binding: ActivitySetInputBgValuesBinding
    companion object {
        /**
         * Marks a range value with nothing stored; a field whose stored value matches it is left
         * empty instead of showing the marker.
         */
        const val DEFAULT_VALUE="--"
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(
                Intent(context, SetInputBGValuesActivity::class.java)
            )
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_set_input_bg_values)
        val viewModel = ViewModelProviders.of(this).get(BGInsightViewModel::class.java)
        binding.viewModel = viewModel
        // Must come before initTextWatcher's watchers fire and before the parameter reads below,
        // because parameter is lateinit.
        viewModel.initGlucoseBuddyParameter(this)
        viewModel.initTextWatcher()

        // for switch Bg value
        findViewById<EditText>(R.id.lowBGValue).addTextChangedListener(viewModel.watcher)
        findViewById<EditText>(R.id.highBGValue).addTextChangedListener(viewModel.highBGWatcher)
        // The watchers are attached before setText, so prefilling fires afterTextChanged and
        // writes the same value back to parameter.
        if(viewModel.parameter.bgLowValue!= DEFAULT_VALUE) {
            findViewById<EditText>(R.id.lowBGValue).setText(viewModel.parameter.bgLowValue)
        }
        if(viewModel.parameter.bgHighValue!= DEFAULT_VALUE) {
            findViewById<EditText>(R.id.highBGValue).setText(viewModel.parameter.bgHighValue)
        }
        viewModel.finishNavigation.observe(
            this
        ) {
            finish()
        }
        // on Continue btn click
        findViewById<ConstraintLayout>(R.id.continuebtn).setOnClickListener {
            val highBgValue = viewModel.parameter.bgHighValue.toDoubleOrNull()
            val lowBgValue = viewModel.parameter.bgLowValue.toDoubleOrNull()
            // If either string fails to parse, such as the marker "--", the range is not checked
            // and navigation goes ahead. Example: low "180" and high "70" give 180.0 >= 70.0, so
            // the toast shows and the screen stays; low "70" and high "180" continue; equal values
            // also show the toast.
            if (highBgValue != null && lowBgValue != null) {
                if(lowBgValue >= highBgValue) {
                    Toast.makeText(
                        this,
                        getString(R.string.string_msg),
                        Toast.LENGTH_LONG
                    ).show()
                }else{
                    viewModel.navigateToBetterInsightActivity(this)
                }
            }else{
                viewModel.navigateToBetterInsightActivity(this)
            }

        }
    }

}
