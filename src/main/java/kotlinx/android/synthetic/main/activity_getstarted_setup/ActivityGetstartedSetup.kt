// What the Kotlin Android Extensions plugin generates for activity_getstarted_setup (*):
// the views of that layout, looked up by id from an Activity; only the ids the app uses.
package kotlinx.android.synthetic.main.activity_getstarted_setup

import android.app.Activity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.XMLTypefaceTextView

val Activity.nextbtn: XMLTypefaceTextView get() = findViewById(R.id.nextbtn)
val Activity.lblCalories: XMLTypefaceTextView get() = findViewById(R.id.lblCalories)
val Activity.lblCalorieDescription: XMLTypefaceTextView get() = findViewById(R.id.lblCalorieDescription)
val Activity.customCalorieText: XMLTypefaceTextView get() = findViewById(R.id.customCalorieText)
