// What the Kotlin Android Extensions plugin generates for activity_custom_workout (*):
// the views of that layout, looked up by id from an Activity; only the ids the app uses.
package kotlinx.android.synthetic.main.activity_custom_workout

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.tellalio.android.argus.R

/**
 * Each property is an extension getter, so every read calls findViewById again on the Activity's
 * current content and nothing is cached. A read only finds a view once that content holds a view
 * with the id.
 */
val Activity.app_bar_head: AppBarLayout get() = findViewById(R.id.app_bar_head)
val Activity.toolBar: Toolbar get() = findViewById(R.id.toolBar)
val Activity.toolbar_text_view_title: TextView get() = findViewById(R.id.toolbar_text_view_title)
val Activity.customWorkoutBigImage: ImageView get() = findViewById(R.id.customWorkoutBigImage)
/**
 * Typed as plain View, so callers get only View methods such as click listeners and visibility,
 * whatever widget the layout puts under this id.
 */
val Activity.customWorkoutClearImage: View get() = findViewById(R.id.customWorkoutClearImage)
val Activity.customWorkoutMenu: View get() = findViewById(R.id.customWorkoutMenu)
/**
 * Name and description are EditText, so callers read and set their text directly. Each getter's
 * declared type must match the view the layout declares under that id.
 */
val Activity.customWorkoutName: EditText get() = findViewById(R.id.customWorkoutName)
val Activity.customWorkoutDescription: EditText get() = findViewById(R.id.customWorkoutDescription)
val Activity.arrow: ImageView get() = findViewById(R.id.arrow)
val Activity.expandCollapseView: TextView get() = findViewById(R.id.expandCollapseView)
val Activity.customWorkoutExercisesRecyclerView: RecyclerView get() = findViewById(R.id.customWorkoutExercisesRecyclerView)
val Activity.customWorkoutStartButton: View get() = findViewById(R.id.customWorkoutStartButton)
val Activity.customWorkoutCreateButton: View get() = findViewById(R.id.customWorkoutCreateButton)
