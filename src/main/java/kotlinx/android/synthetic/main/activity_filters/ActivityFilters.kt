// What the Kotlin Android Extensions plugin generates for activity_filters (*):
// the views of that layout, looked up by id from an Activity; only the ids the app uses.
package kotlinx.android.synthetic.main.activity_filters

import android.app.Activity
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R

/**
 * Every getter repeats the lookup on each read and searches the Activity's current content view. A
 * caller that needs a view many times can keep it in a local.
 */
val Activity.activity_with_fragment_arrow: TextView get() = findViewById(R.id.activity_with_fragment_arrow)
val Activity.toolbar_done: View get() = findViewById(R.id.toolbar_done)
val Activity.scrollView: ScrollView get() = findViewById(R.id.scrollView)
val Activity.listTypes: RecyclerView get() = findViewById(R.id.listTypes)
val Activity.tagListView: RecyclerView get() = findViewById(R.id.tagListView)
/**
 * The date-range RadioGroup and the five RadioButton getters after it are separate lookups. Each
 * button is reached by its own id, not through the group's children.
 */
val Activity.radioGroupDateRange: RadioGroup get() = findViewById(R.id.radioGroupDateRange)
val Activity.radioDisplayAllDate: RadioButton get() = findViewById(R.id.radioDisplayAllDate)
val Activity.radioPastWeek: RadioButton get() = findViewById(R.id.radioPastWeek)
val Activity.radioPastMonth: RadioButton get() = findViewById(R.id.radioPastMonth)
val Activity.radioPastYear: RadioButton get() = findViewById(R.id.radioPastYear)
val Activity.radioCustom: RadioButton get() = findViewById(R.id.radioCustom)
/**
 * customDateView is a plain View. startDate and endDate are TextViews whose text callers can read
 * or set.
 */
val Activity.customDateView: View get() = findViewById(R.id.customDateView)
val Activity.startDate: TextView get() = findViewById(R.id.startDate)
val Activity.endDate: TextView get() = findViewById(R.id.endDate)
