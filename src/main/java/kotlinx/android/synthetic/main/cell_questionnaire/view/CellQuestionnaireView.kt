// What the Kotlin Android Extensions plugin generates for cell_questionnaire (view.*):
// the views of that layout, looked up by id from a View; only the ids the app uses.
package kotlinx.android.synthetic.main.cell_questionnaire.view

import android.view.View
import android.widget.RelativeLayout
import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.XMLTypefaceTextView

val View.mainView: RelativeLayout get() = findViewById(R.id.mainView)
val View.healthCondition: XMLTypefaceTextView get() = findViewById(R.id.healthCondition)
