package com.tellalio.android.argus.fitnessbuddy.main

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.raizlabs.android.dbflow.config.FlowManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.list.ExerciseListAdapter
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseGroupListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.ExerciseStorageFillerImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.json.ExercisesJsonSource
import com.tellalio.android.argus.paid.PaidFeaturesHelper
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The exercise library lists the bundled exercises a free user may open (filled into the exercises
 * database as the app's start does) and narrows them to what is typed in its search field.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the app's own Application joins the build with the start issue
class ExerciseLibraryJobTest {

    private fun titles(list: RecyclerView): List<String> =
        (list.adapter as ExerciseListAdapter).currentList.mapNotNull {
            when (it) {
                is ExerciseListItem -> it.title
                is ExerciseGroupListItem -> it.title
                else -> null
            }
        }

    private fun waitFor(what: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun libraryListsTheExercisesAndNarrowsThemToTheSearch() {
        val app = RuntimeEnvironment.getApplication()
        AppContextProvider.setContext(app)
        PaidFeaturesHelper.initialize(false) // the free app, as the Application sets it
        PicassoImageLoader.init(app) // as the Application does
        FlowManager.init(app)
        ExerciseStorageFillerImpl(ExercisesDataSourceImpl(app.assets)).fill(ExercisesJsonSource.Default(app.assets).getJson())

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        FitnessBuddyMainActivity.start(host)
        val library = Robolectric.buildActivity(FitnessBuddyMainActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val list = library.findViewById<RecyclerView>(R.id.list)
        waitFor { titles(list).size >= 4 }
        // A free user's library leaves out the pro exercise (the dumbbell lunge).
        assertEquals(listOf("BODYWEIGHT HIGH KNEES", "BODYWEIGHT PUSHUP", "BODYWEIGHT SQUAT", "JUMP ROPE"), titles(list))

        library.findViewById<SearchView>(R.id.filterExercises).setQuery("Jump", true)
        waitFor { titles(list).size == 1 }
        assertEquals(listOf("JUMP ROPE"), titles(list))
    }
}
