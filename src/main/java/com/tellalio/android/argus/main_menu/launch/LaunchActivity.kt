/*
 * Routes the app from the onUserLoggedIn and onUserNotLoggedIn callbacks of BaseLauncherActivity.
 * Each callback first tags this activity's intent, then checks LegacyAppDetector. Legacy upgrades
 * go to the legacy launcher class or LegacyWelcomeActivity. Other users go to the base handling
 * when signed in, otherwise to the splash screen on first launch and to AuthenticationActivity
 * afterwards. Each route this class starts itself is followed by finish(), so the launcher leaves
 * the back stack.
 */
package com.tellalio.android.argus.main_menu.launch

import android.content.Intent
import android.view.View

import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.launcher.BaseLauncherActivity
import com.tellalio.android.argus.main_menu.LaunchHelper
import com.tellalio.android.argus.migration.LegacyWelcomeActivity
import com.tellalio.android.argus.migrations.api30.files.Api30AppFileSystemMigrator
import com.tellalio.android.argus.migrations.api30.files.GBApi30FileSystemMigrator
import com.tellalio.android.argus.onboarding.LegacyAppDetector
import com.tellalio.android.argus.onboarding.SplashScreenActivity
import com.tellalio.android.argus.preferences.GlucoseBuddyParameters

class LaunchActivity : BaseLauncherActivity() {

    /**
     * Lazy, so it is built on first use inside a callback, once the activity is a usable Context,
     * and is then shared by both callbacks.
     */
    private val legacyAppDetector by lazy { LegacyAppDetector(this) }

    override fun onUserLoggedIn() {
        putExtraInsideIntent()
        if (legacyAppDetector.isUpgradeFromLegacyApp) {
            // A signed-in legacy user starts in the Application's launcher class (the legacy database upload).
            startActivity(Intent(this, LaunchHelper.getLauncherClass()))
            finish()
        } else {
            super.onUserLoggedIn()
        }
    }

    override fun onUserNotLoggedIn() {
        putExtraInsideIntent()
        if (legacyAppDetector.isUpgradeFromLegacyApp) {
            launchLegacyWelcomeActivity()
            finish()
        } else {
            with(this) {
                val glucoseBuddyParameters = GlucoseBuddyParameters(this)

                // All three flags are saved before the splash starts, so the next launch without a
                // signed-in user goes to AuthenticationActivity instead.
                if (glucoseBuddyParameters.isFirstLaunch) {
                    glucoseBuddyParameters.setIsCGMWelcomeDisplayed(true)
                    glucoseBuddyParameters.setIsFirstLaunch(false)
                    glucoseBuddyParameters.setSplashScreenDisplayed(true)

                    val intent = Intent(this, SplashScreenActivity::class.java)
                    // NEW_TASK with CLEAR_TASK clears the task holding this launcher, so pressing
                    // back from the splash screen does not return here.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
                    startActivity(intent)
                    finish()
                } else {
                    AuthenticationActivity.start(
                            this,
                            AuthenticationActivity.Params.CLEAR_TASK,
                            AuthenticationActivity.Params.NEW_TASK,
                            AuthenticationActivity.Params.NO_ANIMATION)
                    glucoseBuddyParameters.setIsFirstLaunch(false)
                    finish()
                }
            }
        }
    }

    override fun setLoadingVisible(visible: Boolean) {
        findViewById<View>(R.id.loader).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun provideApi30AppFileSystemMigrator(): Api30AppFileSystemMigrator {
        return GBApi30FileSystemMigrator()
    }

    private fun putExtraInsideIntent() {
        val launchedFrom : String = this.launchedFrom
        // When launchedFrom holds any text, the ShowDialog extra is set to true on this activity's
        // own intent.
        if (!launchedFrom.equals("", ignoreCase = true))
            intent.putExtra("ShowDialog", true)
        else if (this.launchedFrom.isNotEmpty()) {
            intent.putExtra("LaunchedFrom", this.launchedFrom)
        }
    }

    private fun launchLegacyWelcomeActivity() {
        LegacyWelcomeActivity.start(this)
    }

    override val layoutResId get() = R.layout.activity_launch
}
