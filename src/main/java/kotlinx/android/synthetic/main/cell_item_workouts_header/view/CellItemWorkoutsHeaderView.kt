// What the Kotlin Android Extensions plugin generates for cell_item_workouts_header (view.*):
// the views of that layout, looked up by id from a View; only the ids the app uses.
package kotlinx.android.synthetic.main.cell_item_workouts_header.view

import android.view.View
import android.widget.TextView
import com.tellalio.android.argus.R

val View.workout_category: TextView get() = findViewById(R.id.workout_category)
