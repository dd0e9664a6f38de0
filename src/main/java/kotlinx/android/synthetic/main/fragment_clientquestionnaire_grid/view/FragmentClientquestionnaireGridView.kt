// What the Kotlin Android Extensions plugin generates for fragment_clientquestionnaire_grid (view.*):
// the views of that layout, looked up by id from a View; only the ids the app uses.
package kotlinx.android.synthetic.main.fragment_clientquestionnaire_grid.view

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.XMLTypefaceTextView

val View.question: XMLTypefaceTextView get() = findViewById(R.id.question)
val View.questionSecondPart: XMLTypefaceTextView get() = findViewById(R.id.questionSecondPart)
val View.checkAll: XMLTypefaceTextView get() = findViewById(R.id.checkAll)
val View.inputValue: EditText get() = findViewById(R.id.inputValue)
val View.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
