package com.tellalio.android.argus.fitnessbuddy.exercises.storage

import android.app.Application
import com.raizlabs.android.dbflow.config.FlowManager
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.json.ExercisesJsonSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The exercise library: the bundled exercises JSON fills the exercises database, and each
 * exercise finds its other muscles and equipment through the link tables.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExerciseStorageFillerTest {

    @Test
    fun bundledExercisesFillTheLibraryWithTheirMusclesAndEquipment() {
        val app = RuntimeEnvironment.getApplication()
        FlowManager.init(app)
        val dataSource = ExercisesDataSourceImpl(app.assets)

        ExerciseStorageFillerImpl(dataSource).fill(ExercisesJsonSource.Default(app.assets).getJson())

        assertEquals(5, dataSource.selectAll().size)
        val pushup = dataSource.selectById(1)!!
        assertEquals("Bodyweight Pushup", pushup.name)
        assertEquals(listOf("Triceps"), pushup.selectOtherMuscles().map { it.value })
        assertEquals(listOf("bodyweight"), pushup.selectEquipmentCategories().map { it.value })
    }

    @Test
    fun anExerciseWithoutParamsOrDescriptionReadsThemAsEmpty() {
        // Both columns are null by default, as in rows stored before the params column was added.
        val exercise = Exercise()
        assertEquals(emptyList<String>(), exercise.getParamsAsList())
        assertEquals(emptyList<String>(), exercise.descriptionAsList())
    }
}
