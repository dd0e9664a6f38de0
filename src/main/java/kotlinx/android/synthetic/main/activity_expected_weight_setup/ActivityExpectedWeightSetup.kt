// What the Kotlin Android Extensions plugin generates for activity_expected_weight_setup (*):
// the views of that layout, looked up by id from an Activity; only the ids the app uses.
package kotlinx.android.synthetic.main.activity_expected_weight_setup

import android.app.Activity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.XMLTypefaceTextView

val Activity.weightvalue: EditText get() = findViewById(R.id.weightvalue)
val Activity.radioGroup: RadioGroup get() = findViewById(R.id.radioGroup)
val Activity.radioKG: RadioButton get() = findViewById(R.id.radioKG)
val Activity.radioLBS: RadioButton get() = findViewById(R.id.radioLBS)
val Activity.next: XMLTypefaceTextView get() = findViewById(R.id.next)
val Activity.bottomlayout: LinearLayout get() = findViewById(R.id.bottomlayout)
