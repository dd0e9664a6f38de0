/*
 * Shows a list of activity definitions, filtered by mode, and hands the one the user taps back to
 * the caller or on to a deep link. Two intent extras, read lazily, steer it: the exercise flag
 * picks the filter in onCreate, and the result flag decides in the click listener whether to set a
 * result and finish or to build a check-in URI and launch ParseDeepLinkActivity. Definitions that
 * need a keyguard alert pass through a confirmation dialog first. Keyguard window flags are added
 * while attached to the window and cleared on detach.
 */
package com.tellalio.android.argus.main_menu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity
import com.tellalio.android.argus.utils.KeyguardUtils
import com.tellalio.android.argus.utils.WindowUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.ActivityDefinitionViewGroup
import io.reactivex.Observable
import io.reactivex.functions.Predicate

class SelectMovableActivity : DisposableActivity() {
    
	/**
	 * Flags are added once the window exists; onDetachedFromWindow clears them before its
	 * superclass call, so the two stay paired.
	 */
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		WindowUtils.addKeyguardFlags(window)
	}

	override fun onDetachedFromWindow() {
		WindowUtils.clearKeyguardFlags(window)
		super.onDetachedFromWindow()
	}

    /**
     * False when the extra is absent, so an activity started without it takes the deep-link path
     * on selection.
     */
    val startForResultMode: Boolean by lazy {
        intent.getBooleanExtra("modeStartForResult", false)
    }

    /**
     * Defaults to true, so an intent without this extra shows plain exercise activities.
     */
    val modeExcerciseActivity: Boolean by lazy {
        intent.getBooleanExtra("modeExerciseActivity", true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_full_user_activity)
        ButterKnife.bind(this)

        val exerciseActivities = ArrayList(ActivityDefinitionsProvider.getInstance().activities)
        val filterFunction = getFilterFunction()
        // Filters the definitions, collects them into one list and fills the content view with
        // activityClick attached; the subscription is registered with disposeOnDestroy and errors
        // go to logOnError.
        disposeOnDestroy(Observable.fromIterable(exerciseActivities)
                .filter(filterFunction)
                .toList()
                .subscribe({ list ->
                    val content = findViewById<ActivityDefinitionViewGroup>(R.id.content)!!
                    content.insertDataIntoLayout(list, activityClick)
                }, logOnError))
        findViewById<ActivityDefinitionViewGroup>(R.id.content)?.setHeaderVisibility(View.GONE)
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.default_status_bar_color))
        initToolbar()
    }

    // Exercise mode lists plain activities; otherwise only GPS-capable ones.
    private fun getFilterFunction(): Predicate<ActivityDefinition> {
        if (modeExcerciseActivity) {
            // The string literal sits on the left, so a definition with a null type simply fails
            // the check instead of throwing.
            return Predicate { "activity" == it.type }
        } else {
            return Predicate { it.isGPSAvailable }
        }
    }

    private fun initToolbar() {
        val toolbar: Toolbar? = findViewById(R.id.toolbar)

        setSupportActionBar(toolbar)
        toolbar?.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        toolbar?.setNavigationOnClickListener { this@SelectMovableActivity.onBackPressed() }

        // The title is fixed to "GPS" in both modes.
        findViewById<TextView>(R.id.toolbar_title)?.text = "GPS"
        ColorUtils.setToolbarTextAndIconColors(toolbar!!,
                ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color))
        ColorUtils.setToolbarTextAndIconColors(toolbar,
                ContextCompat.getColor(this, R.color.white))
    }

    /**
     * Every finish gets the fade transition, including the Home item, the result path and the
     * deep-link path.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
    }

    private val activityClick = object : View.OnClickListener {
        override fun onClick(view: View) {
            // Each clickable view must carry its ActivityDefinition as the tag; any other tag
            // makes this cast throw.
            val activityDefinition = view.tag as ActivityDefinition
            // Confirming this dialog returns the result in result mode, otherwise opens the
            // deep link.
            if (KeyguardUtils.displayKeyguardAlert(activityDefinition)) {
                KeyguardUtils.buildAlertDialog(this@SelectMovableActivity) { _, _ ->
                    select(activityDefinition)
                }.show()
                return
            }
            select(activityDefinition)
        }

        private fun select(activityDefinition: ActivityDefinition) {
            // Result mode returns the definition under ACTIVITY_DEFINITION; the Parcelable cast
            // requires ActivityDefinition to implement Parcelable.
            if (this@SelectMovableActivity.startForResultMode) {
                val intent = Intent()
                intent.putExtra(ACTIVITY_DEFINITION, activityDefinition as Parcelable)
                this@SelectMovableActivity.setResult(Activity.RESULT_OK, intent)
                this@SelectMovableActivity.finish()
            } else {
                openParseDeepLinkActivity(activityDefinition)
            }
        }

        private fun openParseDeepLinkActivity(activityDefinition: ActivityDefinition) {
            // When no URI can be built for the definition, nothing is launched and this screen
            // stays open.
            var uri = DeepLinkUtils.newCheckInAddUri(activityDefinition)
            if (uri != null) {
                // Forward the "addway" extra to the deep link when present
                val intent: Intent? = this@SelectMovableActivity.intent
                if (intent != null && intent.hasExtra("addway")) {
                    val intentAddway = intent.getStringExtra("addway")

                    val uriBuilder = uri.buildUpon()
                    // Example: a launch intent with addway "x" yields the same URI with addway=x
                    // appended to its query, added with ? or & as the existing query needs.
                    uriBuilder.appendQueryParameter("addway", intentAddway)
                    uri = uriBuilder.build()
                }

                // Finishing right after the launch keeps this picker out of the back stack.
                ParseDeepLinkActivity.launchDeepLinkActivity(this@SelectMovableActivity, uri!!)
                this@SelectMovableActivity.finish()
            }
        }
    }

    companion object {
        const val ACTIVITY_DEFINITION = "activityDefinition"
        const val START_FOR_RESULT = "modeStartForResult"
        const val MODE_EXERCISE_ACTIVITY = "modeExerciseActivity"

        /**
         * Both overloads build the same intent; modeExercise defaults to true, matching the
         * activity's own default.
         */
        fun startForResult(context: Activity, code: Int, modeExercise: Boolean = true) {
            context.startActivityForResult(createIntent(context, modeExercise), code)
        }

        fun startForResult(fragment: Fragment, code: Int, modeExercise: Boolean = true) {
            fragment.startActivityForResult(createIntent(fragment.requireContext(), modeExercise), code)
        }

        private fun createIntent(context: Context, modeExercise: Boolean): Intent {
            val intent = Intent(context, SelectMovableActivity::class.java)
            // Always true here, so screens started through these helpers return the pick as a
            // result instead of opening a deep link.
            intent.putExtra(START_FOR_RESULT, true)
            intent.putExtra(MODE_EXERCISE_ACTIVITY, modeExercise)
            return intent
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The action-bar Home item closes the screen through finish, so it gets the same fade
        // transition.
        if (id == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

}
