// What the Kotlin Android Extensions plugin generates for activity_gb_trial_layout (*):
// the views of that layout, looked up by id from an Activity; only the ids the app uses.
package kotlinx.android.synthetic.main.activity_gb_trial_layout

import android.app.Activity
import android.view.View
import android.widget.RelativeLayout
import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * Getters here run findViewById again on every read against the Activity's current content. The
 * name loader also exists as a Fragment extension in another package, so the import decides which
 * one a file sees.
 */
val Activity.loader: View get() = findViewById(R.id.loader)
val Activity.headerText: XMLTypefaceTextView get() = findViewById(R.id.headerText)
val Activity.fitnessBuddyPremiumText: XMLTypefaceTextView get() = findViewById(R.id.fitnessBuddyPremiumText)
val Activity.featureTitle: XMLTypefaceTextView get() = findViewById(R.id.featureTitle)
/**
 * The three icons, premiumIcon, trialIcon and cancelIcon, are CenteredCustomFontView, while the
 * texts in this list are XMLTypefaceTextView. Each getter's type must match the class the layout
 * declares for that id.
 */
val Activity.premiumIcon: CenteredCustomFontView get() = findViewById(R.id.premiumIcon)
val Activity.all_premium_features: XMLTypefaceTextView get() = findViewById(R.id.all_premium_features)
val Activity.trialIcon: CenteredCustomFontView get() = findViewById(R.id.trialIcon)
val Activity.free_trial: XMLTypefaceTextView get() = findViewById(R.id.free_trial)
val Activity.cancelIcon: CenteredCustomFontView get() = findViewById(R.id.cancelIcon)
val Activity.cancel_at_anytime: XMLTypefaceTextView get() = findViewById(R.id.cancel_at_anytime)
val Activity.trialText: XMLTypefaceTextView get() = findViewById(R.id.trialText)
val Activity.premiumText: XMLTypefaceTextView get() = findViewById(R.id.premiumText)
/**
 * nextBtnView is typed RelativeLayout, so callers can use it as a container as well as a clickable
 * view.
 */
val Activity.nextBtnView: RelativeLayout get() = findViewById(R.id.nextBtnView)
val Activity.claimTrail: XMLTypefaceTextView get() = findViewById(R.id.claimTrail)
val Activity.termsAndService: XMLTypefaceTextView get() = findViewById(R.id.termsAndService)
