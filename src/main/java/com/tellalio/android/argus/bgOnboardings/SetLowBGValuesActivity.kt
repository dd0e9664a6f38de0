/*
 * Lets the user enter blood-glucose thresholds and checks their order when Continue is tapped. It
 * binds the layout to an activity-scoped BGInsightViewModel, loads the model's parameters, hooks
 * the model's watchers to the very-low and very-high fields, and prefills those fields from any
 * stored values. The screen only closes once the very-low value is below the low value and the
 * very-high value is above the high value.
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
import com.tellalio.android.argus.databinding.ActivitySetLowBgValuesBinding
import com.tellalio.android.argus.utils.framework.DisposableActivity

class SetLowBGValuesActivity : DisposableActivity() {
  private lateinit var binding: ActivitySetLowBgValuesBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = DataBindingUtil.setContentView(this, R.layout.activity_set_low_bg_values)
    // ViewModelProviders scopes the model to this activity, so it is kept across configuration
    // changes.
    val model = ViewModelProviders.of(this)[BGInsightViewModel::class.java]
    binding.viewModel = model
    findViewById<ConstraintLayout>(R.id.continuebtn).setOnClickListener {
      // A field that is empty or still "--" parses to null, which skips its comparison, so
      // unfilled values never block finishing; e.g. very low 4.0 with low 3.5 shows the error,
      // while 3.0 with 3.9 goes on to the high check.
      val veryLowValue: Double? = model.parameter.bgVeryLowValue.toDoubleOrNull()
      val lowValue: Double? = model.parameter.bgLowValue.toDoubleOrNull()
      if (veryLowValue != null && lowValue != null && veryLowValue >= lowValue) {
        Toast.makeText(this@SetLowBGValuesActivity, getString(R.string.lower_msg_text), Toast.LENGTH_LONG).show()
      } else {
        val veryHighValue: Double? = model.parameter.bgVeryHighValue.toDoubleOrNull()
        val highValue: Double? = model.parameter.bgHighValue.toDoubleOrNull()
        if (veryHighValue != null && highValue != null && veryHighValue <= highValue) {
          Toast.makeText(this@SetLowBGValuesActivity, getString(R.string.very_high_value_text), Toast.LENGTH_LONG).show()
        } else {
          // Reached only when neither pair is out of order; nothing is saved here, so any
          // persistence rests with the model's watchers.
          finish()
        }
      }
    }
    // The parameters are loaded and the watchers built before the watchers are attached and the
    // fields prefilled below.
    model.initGlucoseBuddyParameter(this)
    model.initTextWatcher()
    findViewById<EditText>(R.id.veryLowBgValue).addTextChangedListener(model.bgVeryLowWatcher)
    findViewById<EditText>(R.id.veryHighBGValue).addTextChangedListener(model.veryHighBGWatcher)
    // The watchers are already attached, so this setText also reaches them; a "--" value means
    // unset and leaves the field untouched.
    if (model.parameter.bgVeryLowValue != DEFAULT_VALUE) {
      findViewById<EditText>(R.id.veryLowBgValue).setText(model.parameter.bgVeryLowValue.toString())
    }
    if (model.parameter.bgVeryHighValue != DEFAULT_VALUE) {
      findViewById<EditText>(R.id.veryHighBGValue).setText(model.parameter.bgVeryHighValue.toString())
    }
  }

  companion object {
    const val DEFAULT_VALUE = "--"
    @JvmStatic
    fun start(context: Context) {
      context.startActivity(Intent(context, SetLowBGValuesActivity::class.java))
    }
  }
}
