/*
 * Menu entry for the calorie tracker that routes a tap by login state and by the user's calorie
 * budget. A logged-out user goes down the auth path. Otherwise the profile is loaded, and the
 * entry opens goal weight setup or the nutrition screen depending on that budget. The companion
 * dialog handlers read the stored context and the events logger through non-null assertions, so
 * they rely on getCaption and executeOnClick having run first.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.calories.activity.GoalWeightSetupActivity
import com.tellalio.android.argus.calories.activity.NutritionActivity
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.facebook.appevents.AppEventsLogger

class CaloriesMenuElement : MenuElement() {
    /**
     * Built on the first click and reused on later clicks; it is null before any click.
     */
    private var mEventsLogger: AppEventsLogger? = null
    /**
     * Filled in by getCaption and read later by the login dialog handler.
     */
    private var context: Context? = null

    override fun getCaption(context: Context): CharSequence {
        this.context = context
        return "Calories"
    }

    override fun deepLinkUri(): Uri? {
        return null
    }

    override fun textColor(): Int {
        return Color.WHITE
    }

    override fun getDrawableName(): String =
        "ate_late"

    override fun isEnabled(): Boolean =
        true

    override fun executeOnClick(activity: Activity) {
        // The logger needs an activity, so it can only be created here rather than at
        // construction.
        if (mEventsLogger == null) {
            mEventsLogger = AppEventsLogger.newLogger(activity)
        }
        if (!SessionController.isUserLoggedIn()) {
            setupAuthDialog()
        } else {
            setupCalories(activity)
        }
    }

    private fun setupCalories(activity: Activity) {
        // The target screen is chosen inside the callback, once for each profile the repository
        // emits.
        TestProfileRepositoryImpl.getUser().subscribe { userProfile: UserProfile? ->
            if (CaloriesManager.getBudgetCalorie(userProfile) < 1) {
                val intent = Intent(activity, GoalWeightSetupActivity::class.java)
                // Both branches set the same NEW_TASK flag, so the two launches differ only in
                // their target class.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
            } else {
                val intent = Intent(activity, NutritionActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
            }
        }
    }

    private fun setupAuthDialog() {
        val bundle = Bundle()
    }

    companion object {

        /**
         * Bundle key that records which button was chosen, either "login" or "cancel".
         */
        private const val KEY_SELECTION_SCREEN = "Selection"
        /**
         * Event name logged by both dialog handlers, so the two choices are told apart only by the
         * bundle value.
         */
        private const val KEY_LOGGED_EVENT = "AA_SettingsTab_CaloriesLoginPrompt"
        /**
         * Private preferences file that the login handler writes the SHOW_CALORIES flag into.
         */
        private const val SHARED_PREFERENCES_NAME = "FB_Preferences"
        /**
         * Works in a fixed order: record the choice, log it, close the dialog, set SHOW_CALORIES
         * to true with an asynchronous apply, and then start authentication with skipping allowed.
         */
        private fun setupAuthDialogLogin(
            bundle: Bundle, caloriesMenuElement: CaloriesMenuElement,
            dialogInterface: DialogInterface, i: Int,
        ) {
            bundle.putString(KEY_SELECTION_SCREEN, "login")
            caloriesMenuElement.mEventsLogger!!.logEvent(KEY_LOGGED_EVENT, bundle)
            dialogInterface.cancel()
            caloriesMenuElement.context!!.getSharedPreferences(
                SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE,
            )
                .edit().putBoolean("SHOW_CALORIES", true).apply()
            AuthenticationActivity.start(
                caloriesMenuElement.context,
                AuthenticationActivity.Params.ALLOW_SKIP,
            )
        }

        /**
         * Logs the cancel choice and closes the dialog, without writing preferences or navigating
         * anywhere.
         */
        private fun setupAuthDialogCancel(
            bundle: Bundle,
            caloriesMenuElement: CaloriesMenuElement,
            dialogInterface: DialogInterface,
            i: Int,
        ) {
            bundle.putString(KEY_SELECTION_SCREEN, "cancel")
            caloriesMenuElement.mEventsLogger!!.logEvent(KEY_LOGGED_EVENT, bundle)
            dialogInterface.cancel()
        }
    }
}
