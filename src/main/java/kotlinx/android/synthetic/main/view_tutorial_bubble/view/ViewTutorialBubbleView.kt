// What the Kotlin Android Extensions plugin generates for view_tutorial_bubble (view.*):
// the views of that layout, looked up by id from a View; only the ids the app uses.
package kotlinx.android.synthetic.main.view_tutorial_bubble.view

import android.view.View
import android.widget.ImageView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.XMLTypefaceTextView

val View.text: XMLTypefaceTextView get() = findViewById(R.id.text)
val View.subtext: XMLTypefaceTextView get() = findViewById(R.id.subtext)
val View.nextButton: XMLTypefaceTextView get() = findViewById(R.id.nextButton)
val View.doneButton: XMLTypefaceTextView get() = findViewById(R.id.doneButton)
val View.topArrow: ImageView get() = findViewById(R.id.topArrow)
val View.downArrow: ImageView get() = findViewById(R.id.downArrow)
val View.emptyView: View get() = findViewById(R.id.emptyView)
val View.pageIndicator: XMLTypefaceTextView get() = findViewById(R.id.pageIndicator)
