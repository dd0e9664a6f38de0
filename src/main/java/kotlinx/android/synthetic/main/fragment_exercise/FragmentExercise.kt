// What the Kotlin Android Extensions plugin generates for fragment_exercise (*):
// the views of that layout, looked up by id from a Fragment; only the ids the app uses.
package kotlinx.android.synthetic.main.fragment_exercise

import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.ExercisesFilterWidget

val Fragment.mainMenuToolbar: Toolbar get() = requireView().findViewById(R.id.mainMenuToolbar)
val Fragment.filterExercises: SearchView get() = requireView().findViewById(R.id.filterExercises)
val Fragment.exerciesFilterWidget: ExercisesFilterWidget get() = requireView().findViewById(R.id.exerciesFilterWidget)
val Fragment.list: RecyclerView get() = requireView().findViewById(R.id.list)
val Fragment.loader: View get() = requireView().findViewById(R.id.loader)
val Fragment.selectionCheckmark: View get() = requireView().findViewById(R.id.selectionCheckmark)
