package com.tellalio.android.argus.fitnessbuddy.exercises.custom

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.raizlabs.android.dbflow.config.FlowManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CustomExerciseActivity
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.backend.BackendServer
import com.tellalio.backend.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import hell.layouts.CheckablesGroup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers

/**
 * A custom exercise made on the create screen is saved and uploaded by the app's worker; deleting
 * it from its preview removes it on the server too.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the app's own Application joins the build with the start issue
class CustomExerciseJobTest {

    private fun waitFor(what: () -> Boolean) {
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(25)
        }
    }

    private fun serverExercises(user: Store.User) = user.data["custom_exercises"]?.size() ?: 0

    @Test
    fun createdExerciseIsUploadedAndItsDeletionReachesTheServer() {
        val app = RuntimeEnvironment.getApplication()
        AppContextProvider.setContext(app)
        FlowManager.init(app)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f1c0de0a1b2c3d4") // the phone's id
        // A phone on a working (validated) network, which the upload workers require.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // WorkManager lives for the process; each test here has a new Application, so this one gets its own.
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
        WorkManager.initialize(app, Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build())
        val server = BackendServer.startDefault()
        val user = server.store().createUser("custom.exercise@example.com", "pw")
        SessionController.setDefaultSession(Session(user.id, server.store().newToken(user)))

        // The list of custom exercises is where the app opens these screens from.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CustomExerciseActivity.startForNewExercise(host)
        val create = Robolectric.buildActivity(CustomExerciseActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        create.findViewById<EditText>(R.id.customExerciseName).setText("Band Row")
        create.findViewById<CheckablesGroup>(R.id.customExerciseparamsCheckableGroup).check(R.id.customExerciseParamRepetition)
        assertTrue(create.findViewById<View>(R.id.customExerciseCreateButton).isEnabled)
        create.findViewById<View>(R.id.customExerciseCreateButton).performClick()
        waitFor { serverExercises(user) == 1 }
        val uploaded = user.data["custom_exercises"]!![0]
        assertEquals("Band Row", uploaded.path("exercise_name").asText())
        assertEquals("2", uploaded.path("exercise_params").asText())

        // The server id the upload answered is written back to the stored row, which the delete uses.
        CustomExerciseActivity.startForPreview(host, uploaded.path("remoteid").asText())
        val preview = Robolectric.buildActivity(CustomExerciseActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        preview.onExerciseMenuOptionClicked(MenuOptionListItem("Delete", R.drawable.delete, 5))
        shadowOf(Looper.getMainLooper()).idle()
        when (val dialog = ShadowDialog.getLatestDialog()) {
            is androidx.appcompat.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            is android.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        waitFor { serverExercises(user) == 0 }
        assertEquals(0, serverExercises(user))
    }
}
