// What the Kotlin Android Extensions plugin generates for fragment_exercise_bottom (*):
// the views of that layout, looked up by id from a Fragment; only the ids the app uses.
package kotlinx.android.synthetic.main.fragment_exercise_bottom

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R

val Fragment.transparentLayout: RelativeLayout get() = requireView().findViewById(R.id.transparentLayout)
val Fragment.bottomView: LinearLayout get() = requireView().findViewById(R.id.bottomView)
val Fragment.bottomLayout: View get() = requireView().findViewById(R.id.bottomLayout)
val Fragment.lblTotalItems: TextView get() = requireView().findViewById(R.id.lblTotalItems)
val Fragment.expandedView: View get() = requireView().findViewById(R.id.expandedView)
val Fragment.closeBtn: View get() = requireView().findViewById(R.id.closeBtn)
val Fragment.parentView: LinearLayout get() = requireView().findViewById(R.id.parentView)
val Fragment.selectedRecyclerView: RecyclerView get() = requireView().findViewById(R.id.selectedRecyclerView)
