// What the Kotlin Android Extensions plugin generates for exercise_history_activity (*):
// the views of that layout, looked up by id from an Activity; only the ids the app uses.
package kotlinx.android.synthetic.main.exercise_history_activity

import android.app.Activity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.CenteredCustomFontView

val Activity.toolbar_back_arrow: CenteredCustomFontView get() = findViewById(R.id.toolbar_back_arrow)
