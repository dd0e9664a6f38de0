// What the Kotlin Android Extensions plugin generates for activity_heart_rate_details (*):
// the views of that layout, looked up by id from an Activity; only the ids the app uses.
package kotlinx.android.synthetic.main.activity_heart_rate_details

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.chip.ChipGroup
import com.google.android.material.tabs.TabLayout
import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.RainbowView

/**
 * Each getter searches the Activity's current content again on every read. A view added to that
 * content later is found as soon as it is attached.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.backButton: View get() = findViewById(R.id.backButton)
val Activity.heart_rate_fragment_textview: TextView get() = findViewById(R.id.heart_rate_fragment_textview)
val Activity.textView: TextView get() = findViewById(R.id.textView)
val Activity.rainbowView: RainbowView get() = findViewById(R.id.rainbowView)
val Activity.rainbowViewInfoIcon: View get() = findViewById(R.id.rainbowViewInfoIcon)
val Activity.tagsContainer: View get() = findViewById(R.id.tagsContainer)
val Activity.tagsIcon: View get() = findViewById(R.id.tagsIcon)
/**
 * tagsView is typed ChipGroup, the Material container for chips. tagsContainer, tagsIcon and
 * emptyTagView are plain Views reached by their own ids.
 */
val Activity.tagsView: ChipGroup get() = findViewById(R.id.tagsView)
val Activity.emptyTagView: View get() = findViewById(R.id.emptyTagView)
val Activity.noteView: EditText get() = findViewById(R.id.noteView)
val Activity.articlesCarouselTitle: TextView get() = findViewById(R.id.articlesCarouselTitle)
/**
 * articlesCarousel is a ViewPager2 and dottedTabLayout is a TabLayout. They are separate lookups
 * and nothing here links them, so any pairing of pages to tabs is left to their caller.
 */
val Activity.articlesCarousel: ViewPager2 get() = findViewById(R.id.articlesCarousel)
val Activity.dottedTabLayout: TabLayout get() = findViewById(R.id.dottedTabLayout)
