package com.tellalio.android.argus.fitnessbuddy.exercises.custom

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.tellalio.android.argus.AppEntry
import com.tellalio.android.argus.R
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.ObjectMapper
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.list.CustomExercisesListActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CustomExerciseActivity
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
import org.robolectric.shadows.ShadowDialog

/**
 * A premium user's custom exercise, made on the create screen that the exercise library's list of custom
 * exercises opens, is saved and uploaded by the app's worker; deleting it from its preview removes it on
 * the server too.
 */
@RunWith(RobolectricTestRunner::class)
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
        AppEntry.prepareDevice(app) // the phone's id, process name and a validated network, which the upload workers require
        val user = AppEntry.signIn("custom.exercise" + System.nanoTime() + "@example.com")
        // Custom exercises are a premium feature: the user holds the premium asset, which the app reads.
        user.data["assets"] = ObjectMapper().readTree("""[{"id":"a1","type":"com.fitnessbuddy.premium","status":"active"}]""")
        AppEntry.readPremiumStatus()

        // The library's create-exercise row opens the list of custom exercises, whose create row opens the create screen.
        val library = AppEntry.exerciseLibrary()
        val items = library.findViewById<RecyclerView>(R.id.list)
        waitFor { items.findViewHolderForAdapterPosition(0) != null }
        items.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val listScreen = Robolectric.buildActivity(CustomExercisesListActivity::class.java,
                AppEntry.nextStarted(library, CustomExercisesListActivity::class.java)).setup()
        val list = listScreen.get()
        list.findViewById<View>(R.id.item_exercise_create_exercise).performClick()
        val create = AppEntry.open(AppEntry.nextStarted(list, CustomExerciseActivity::class.java)) as CustomExerciseActivity
        create.findViewById<EditText>(R.id.customExerciseName).setText("Band Row")
        create.findViewById<CheckablesGroup>(R.id.customExerciseparamsCheckableGroup).check(R.id.customExerciseParamRepetition)
        assertTrue(create.findViewById<View>(R.id.customExerciseCreateButton).isEnabled)
        create.findViewById<View>(R.id.customExerciseCreateButton).performClick()
        waitFor { serverExercises(user) == 1 }
        val uploaded = user.data["custom_exercises"]!![0]
        assertEquals("Band Row", uploaded.path("exercise_name").asText())
        assertEquals("2", uploaded.path("exercise_params").asText())

        // The server id the upload answered is written back to the stored row, which the delete uses; back on the
        // list (paused while the create screen showed), the new exercise opens its preview.
        listScreen.pause().resume()
        val exercises = list.findViewById<RecyclerView>(R.id.exercisesList)
        waitFor { exercises.findViewHolderForAdapterPosition(0) != null }
        exercises.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val preview = AppEntry.open(AppEntry.nextStarted(list, CustomExerciseActivity::class.java)) as CustomExerciseActivity
        shadowOf(Looper.getMainLooper()).idle()
        preview.onExerciseMenuOptionClicked(MenuOptionListItem("Delete", R.drawable.delete, 5))
        shadowOf(Looper.getMainLooper()).idle()
        when (val dialog = ShadowDialog.getLatestDialog()) {
            is androidx.appcompat.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            is android.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        waitFor { serverExercises(user) == 0 }
        assertEquals(0, serverExercises(user))
        listScreen.pause().stop().destroy()
        AppEntry.closeScreens()
    }
}
