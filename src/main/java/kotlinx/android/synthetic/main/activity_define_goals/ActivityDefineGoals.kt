// What the Kotlin Android Extensions plugin generates for activity_define_goals (*):
// the views of that layout, looked up by id from an Activity; only the ids the app uses.
package kotlinx.android.synthetic.main.activity_define_goals

import android.app.Activity
import android.widget.LinearLayout
import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

val Activity.completeLater: XMLTypefaceTextView get() = findViewById(R.id.completeLater)
val Activity.argus_logo: CenteredCustomFontView get() = findViewById(R.id.argus_logo)
val Activity.loseWeightLayout: LinearLayout get() = findViewById(R.id.loseWeightLayout)
val Activity.buildMuscleLayout: LinearLayout get() = findViewById(R.id.buildMuscleLayout)
val Activity.beActiveLayout: LinearLayout get() = findViewById(R.id.beActiveLayout)
