// What the Kotlin Android Extensions plugin generates for fragment_steps_goals (*):
// the views of that layout, looked up by id from a Fragment; only the ids the app uses.
package kotlinx.android.synthetic.main.fragment_steps_goals

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R

val Fragment.seekBar: SeekBar get() = requireView().findViewById(R.id.seekBar)
val Fragment.stepsValue: TextView get() = requireView().findViewById(R.id.stepsValue)
val Fragment.googleFitIntegrationButton: View get() = requireView().findViewById(R.id.googleFitIntegrationButton)
val Fragment.googleFitIntegrationText: TextView get() = requireView().findViewById(R.id.googleFitIntegrationText)
val Fragment.googleFitAlreadyIntegratedText: TextView get() = requireView().findViewById(R.id.googleFitAlreadyIntegratedText)
