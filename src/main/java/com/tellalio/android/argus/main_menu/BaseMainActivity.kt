/*
 * Base for the main-menu activities. It reads the LaunchedFrom extra on creation and owns one
 * CompositeDisposable for the activity's lifetime. Its static start sends the user either to
 * authentication or to MainActivity, depending on whether a default session exists. The companion
 * also holds the intent keys and values used to choose the active drawer and tab.
 */
package com.tellalio.android.argus.main_menu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.onboarding.ArgusParameters
import io.reactivex.disposables.CompositeDisposable
import kotlin.jvm.JvmStatic

abstract class BaseMainActivity : BaseCommonActivity() {
    /**
     * Subclasses override this; the base returns 0.
     */
    open fun getCheckInCount(): Int = 0

    @JvmField
    protected var launchedFrom: String? = ""

    @JvmField
    var showPager = false

    /**
     * The disposables are created in onCreate, so subclasses must not touch them before
     * super.onCreate runs.
     */
    protected lateinit var disposables: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        disposables = CompositeDisposable()

        val extras = intent.extras
        if (extras != null && extras.containsKey(LAUNCHED_FROM)) {
            launchedFrom = extras.getString(LAUNCHED_FROM)
        }
    }

    override fun onDestroy() {
        // Subscriptions are disposed before super.onDestroy, so none of them outlives the
        // activity.
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        const val SHOW_DIALOG = "ShowDialog"
        const val LAUNCHED_FROM = "LaunchedFrom"
        const val INTENT_PARAM_ACTIVE_DRAWER_KEY = "active drawer"
        const val INTENT_PARAM_ACTIVE_DRAWER_VALUE_MENU = "menu"
        const val INTENT_PARAM_ACTIVE_DRAWER_VALUE_NOTIFICATIONS = "notifications"
        const val INTENT_PARAM_ACTIVE_TAB_KEY = "active tab"
        const val INTENT_PARAM_ACTIVE_TAB_VALUE_NEWS_FEED = "news feed"
        const val INTENT_PARAM_ACTIVE_TAB_VALUE_MY_ACTIVITY = "my activity"
        const val INTENT_PARAM_ACTIVE_TAB_VALUE_DISCOVER = "discover"

        @JvmStatic
        var referrerValue: String = ""

        @JvmStatic
        fun start(context: Context) {
            val params = ArgusParameters(context)
            val userSession = SessionController.getDefaultSession()
            // Without a session the user is sent to authentication on a fresh task with no
            // animation, and first-launch is marked false.
            if (userSession == null) {
                AuthenticationActivity.start(context,
                    AuthenticationActivity.Params.CLEAR_TASK,
                    AuthenticationActivity.Params.NEW_TASK,
                    AuthenticationActivity.Params.NO_ANIMATION)

                params.setIsFirstLaunch(false)
            } else {
                val intent = Intent(context, MainActivity::class.java)
                // CLEAR_TASK together with NEW_TASK replaces the whole back stack with
                // MainActivity. NEW_TASK also lets a non-activity context start it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }

        @JvmStatic
        fun start(context: Context, tab: Int) {
        }
    }
}
