// What the Kotlin Android Extensions plugin generates for activity_gb_getstarted (*):
// the views of that layout, looked up by id from an Activity; only the ids the app uses.
package kotlinx.android.synthetic.main.activity_gb_getstarted

import android.app.Activity
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.XMLTypefaceTextView

val Activity.bottomlayout: ConstraintLayout get() = findViewById(R.id.bottomlayout)
val Activity.login: XMLTypefaceTextView get() = findViewById(R.id.login)
val Activity.image_view: ImageView get() = findViewById(R.id.image_view)
val Activity.providerCode: XMLTypefaceTextView get() = findViewById(R.id.providerCode)
