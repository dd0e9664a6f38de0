// What the Kotlin Android Extensions plugin generates for activity_clientquestionnaires (*):
// the views of that layout, looked up by id from an Activity; only the ids the app uses.
package kotlinx.android.synthetic.main.activity_clientquestionnaires

import android.app.Activity
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.XMLTypefaceTextView

val Activity.rootView: ConstraintLayout get() = findViewById(R.id.rootView)
val Activity.viewpager: ViewPager get() = findViewById(R.id.viewpager)
val Activity.nextButton: XMLTypefaceTextView get() = findViewById(R.id.nextButton)
val Activity.backButton: XMLTypefaceTextView get() = findViewById(R.id.backButton)
val Activity.llDots: LinearLayout get() = findViewById(R.id.llDots)
