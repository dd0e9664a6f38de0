// What the Kotlin Android Extensions plugin generates for item_exercise_create_exercise (view.*):
// the views of that layout, looked up by id from a View; only the ids the app uses.
package kotlinx.android.synthetic.main.item_exercise_create_exercise.view

import android.view.View
import android.widget.TextView
import com.tellalio.android.argus.R

val View.text: TextView get() = findViewById(R.id.text)
