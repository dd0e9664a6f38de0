// What the Kotlin Android Extensions plugin generates for fragment_horizontal_meal_view (view.*):
// the views of that layout, looked up by id from a View; only the ids the app uses.
package kotlinx.android.synthetic.main.fragment_horizontal_meal_view.view

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.tellalio.android.argus.R

val View.viewpager: ViewPager get() = findViewById(R.id.viewpager)
val View.main_layout: View get() = findViewById(R.id.main_layout)
val View.mealDay: TextView get() = findViewById(R.id.mealDay)
val View.name: TextView get() = findViewById(R.id.name)
val View.title: TextView get() = findViewById(R.id.title)
val View.description: TextView get() = findViewById(R.id.description)
val View.learnMore: View get() = findViewById(R.id.learnMore)
val View.suggestionIcon: View get() = findViewById(R.id.suggestionIcon)
