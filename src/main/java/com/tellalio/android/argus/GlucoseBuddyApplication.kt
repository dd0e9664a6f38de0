/*
 * Configures the shared BaseApplication for this app. It sets the logger tag, the exercise API
 * provider and the holiday setup screen, and it returns no legacy database helper. In onCreate it
 * builds a LegacyAppDetector, installs the dynamic UI data provider and registers a questionnaire
 * coach-chat deep-link handler. launcherClass reads that detector, so it must not be read before
 * onCreate runs.
 */
package com.tellalio.android.argus

import android.content.Context
import com.tellalio.android.BaseApplication
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireCoachChatUriHandler
import com.tellalio.android.argus.dataSource.DynamicUiDataHolder
import com.tellalio.android.argus.dataSource.DynamicUiDataProviderImpl
import com.tellalio.android.argus.db.LegacyDatabaseHelper
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity
import com.tellalio.android.argus.main_menu.HolidaySetupActivity
import com.tellalio.android.argus.main_menu.launch.LaunchActivity
import com.tellalio.android.argus.migration.UploadDatabaseActivity
import com.tellalio.android.argus.multimodule.ArgusExerciseApiProvider
import com.tellalio.android.argus.multimodule.ExerciseAPIProvider
import com.tellalio.android.argus.multimodule.ExercisesIntentReceiver
import com.tellalio.android.argus.onboarding.LegacyAppDetector
import com.tellalio.android.argus.utils.ProcessUtils
import com.raizlabs.android.dbflow.config.FlowManager

class GlucoseBuddyApplication : BaseApplication() {
        override val defaultLoggerTag: String = "GlucoseBuddy"
        private var detector: LegacyAppDetector? = null

        override val legacyDatabaseHelper: LegacyDatabaseHelper?
                get() = null

        override fun provideHolidaySetupActivity(): Class<*>? = HolidaySetupActivity::class.java

        /**
         * Each read builds a new ArgusExerciseApiProvider, and no instance is cached.
         */
        override val exercisesProvider: ExerciseAPIProvider?
                get() = ArgusExerciseApiProvider()

        /**
         * Throws NullPointerException if read before onCreate sets detector. It picks the database
         * upload screen when the detector reports an upgrade from the legacy app.
         */
        override val launcherClass: Class<*>?
                get() = if (detector!!.isUpgradeFromLegacyApp)
                        UploadDatabaseActivity::class.java
                else
                        LaunchActivity::class.java


        override fun onCreate() {
                super.onCreate()
                val context: Context = this
                detector = LegacyAppDetector(context)
                DynamicUiDataHolder.provider = DynamicUiDataProviderImpl()
                ParseDeepLinkActivity.URI_HANDLERS.add(ClientQuestionnaireCoachChatUriHandler())
                // DBFlow and the exercises receiver are set up only in the main process. The
                // registrations above run in every process that starts the application.
                if (ProcessUtils.isMainProcess(context)) {
                        FlowManager.init(context)
                        ExercisesIntentReceiver(context).setup()
                }
        }
}
