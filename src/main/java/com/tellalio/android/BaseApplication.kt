package com.tellalio.android

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Configuration
import androidx.work.WorkManager
import com.facebook.FacebookSdk
import com.tellalio.android.argus.calories.activity.NutritionActivity
import com.tellalio.android.argus.db.LegacyDatabaseHelper
import com.tellalio.android.argus.multimodule.ExerciseAPIProvider
import com.tellalio.android.argus.paid.PaidFeaturesHelper
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.utils.Consumer
import com.tellalio.android.argus.utils.Log

/**
 * Base of the app's Application. It makes the application context, the log tag and the paid flag
 * available before anything else runs, tracks whether the app is in the foreground, and lets any
 * part of the app watch the app-wide events sent through TellalioEventBus.
 */
abstract class BaseApplication : Application() {

    /**
     * Tag for log lines that name none.
     */
    abstract val defaultLoggerTag: String

    /**
     * The first screen: what the launcher starts and where the app returns after sign-out.
     */
    abstract val launcherClass: Class<*>?

    abstract val legacyDatabaseHelper: LegacyDatabaseHelper?

    /**
     * Exercise and workout screens of the fitness module; null when the app has none.
     */
    abstract val exercisesProvider: ExerciseAPIProvider?

    abstract fun provideHolidaySetupActivity(): Class<*>?

    /**
     * True when this install has never been updated, i.e. it was not an upgrade of an earlier
     * version.
     */
    val isFirstInstall: Boolean
        get() {
            val info = packageManager.getPackageInfo(packageName, 0)
            return info.firstInstallTime == info.lastUpdateTime
        }

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppContextProvider.setContext(this)
        PicassoImageLoader.init(this)
        // The app calls WorkManager.getInstance() without a context, so WorkManager must be set up
        // before anything runs. The manifest's startup provider does it first where providers
        // start with the process; where they start only on first use (Robolectric), it is done here.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(this, Configuration.Builder().build())
        }
        // The same for the Facebook SDK and its init provider.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(this)
        }
        Log.setDefaultTag(defaultLoggerTag)
        // This is the free app: paid features stay behind the premium check.
        PaidFeaturesHelper.initialize(false)
        registerActivityLifecycleCallbacks(ForegroundTracker())
    }

    /**
     * Opens the food diary; data becomes the screen's extras.
     */
    fun openNutritionActivity(context: Context, data: Bundle) {
        val intent = Intent(context, NutritionActivity::class.java).putExtras(data)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * The app counts as in the foreground while at least one of its activities is started.
     */
    private class ForegroundTracker : ActivityLifecycleCallbacks {
        private var startedActivities = 0

        override fun onActivityStarted(activity: Activity) {
            if (creatingScreen === activity) creatingScreen = null
            startedActivities++
            inForeground = true
        }

        override fun onActivityStopped(activity: Activity) {
            startedActivities = maxOf(0, startedActivities - 1)
            inForeground = startedActivities > 0
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            creatingScreen = activity
        }
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
            if (creatingScreen === activity) creatingScreen = null
            synchronized(eventReceivers) {
                screenReceivers.remove(activity)?.forEach { (event, receiver) ->
                    LocalBroadcastManager.getInstance(activity.applicationContext).unregisterReceiver(receiver)
                    if (eventReceivers[event] === receiver) eventReceivers.remove(event)
                }
            }
        }
    }

    companion object {
        private var instance: BaseApplication? = null
        private val eventReceivers = HashMap<String, BroadcastReceiver>()
        /** The screen in its onCreate, and the watchers each screen asked for there: they go when it is destroyed. */
        private var creatingScreen: Activity? = null
        private val screenReceivers = HashMap<Activity, MutableList<Pair<String, BroadcastReceiver>>>()

        /**
         * Whether one of the app's activities is on screen.
         */
        var inForeground: Boolean = false
            private set

        /**
         * Calls the consumer with each TellalioEventBus broadcast of that event (action) from now
         * on. One watcher is kept per event: watching an event again replaces the earlier
         * consumer, so a screen opened again does not leave its old instance watching. A watcher
         * asked for in a screen's onCreate goes when that screen is destroyed; others stay app-wide.
         */
        fun watchForEvent(event: String, consumer: Consumer<Intent>) {
            val app = instance ?: throw IllegalStateException("watchForEvent called before the Application was created")
            val broadcasts = LocalBroadcastManager.getInstance(app)
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    consumer.consume(intent)
                }
            }
            synchronized(eventReceivers) {
                eventReceivers.put(event, receiver)?.let { broadcasts.unregisterReceiver(it) }
                creatingScreen?.let { screenReceivers.getOrPut(it) { ArrayList() }.add(event to receiver) }
            }
            broadcasts.registerReceiver(receiver, IntentFilter(event))
        }
    }
}
