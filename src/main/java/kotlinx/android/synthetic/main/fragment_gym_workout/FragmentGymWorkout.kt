// What the Kotlin Android Extensions plugin generates for fragment_gym_workout (*):
// the views of that layout, looked up by id from a Fragment; only the ids the app uses.
package kotlinx.android.synthetic.main.fragment_gym_workout

import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.tellalio.android.argus.R

val Fragment.collapsing_toolbar_layout: CollapsingToolbarLayout get() = requireView().findViewById(R.id.collapsing_toolbar_layout)
val Fragment.collapsing_toolbar: Toolbar get() = requireView().findViewById(R.id.collapsing_toolbar)
val Fragment.go_premium: ImageView get() = requireView().findViewById(R.id.go_premium)
val Fragment.recylerView: RecyclerView get() = requireView().findViewById(R.id.recylerView)
