// What the Kotlin Android Extensions plugin generates for cell_item_workouts (view.*):
// the views of that layout, looked up by id from a View; only the ids the app uses.
package kotlinx.android.synthetic.main.cell_item_workouts.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tellalio.android.argus.R

val View.exercise_name: TextView get() = findViewById(R.id.exercise_name)
val View.exercise_image: ImageView get() = findViewById(R.id.exercise_image)
