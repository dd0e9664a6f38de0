/*
 * Shows the user's custom exercises as the view half of a presenter pair. onCreate reads the
 * add-to-workout flag from the launch intent and builds a CustomExercisesListPresenter with two
 * repositories: one pairs disk storage with network storage, the other pairs disk storage with
 * EmptyWebReactiveStorage. It then sets up the toolbar and the create button and asks for data.
 * Every onResume asks again with justLocal = true, and onDestroy detaches the presenter. The
 * presenter drives the screen back through showExercises, setLoadingVisible and
 * setNoExercisesVisible.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.list

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.common.ToolbarActivity
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercises
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CustomExerciseActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage.CustomExercisesDiskStorage
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage.CustomExercisesNetworkStorage
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage.CustomExercisesRepository
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage.EmptyWebReactiveStorage
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.softwarehut.shrepository.domain.repository.SourcedRepository
import java.util.Locale

class CustomExercisesListActivity : ToolbarActivity(), CustomExercisesListContract.View {

    private lateinit var presenter: CustomExercisesListContract.Presenter


    /**
     * Four distinct integer codes, 0 to 3, one for each exercise action.
     */
    class MenuActions {
        companion object {
            const val ADD_TO_WORKOUT_ACTION = 0
            const val CHANGE_FAVORITE_STATUS_ACTION = 1
            const val EXERCISE_HISTORY_ACTION = 2
            const val EXERCISE_GRAPH_ACTION = 3
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_exercises_list)

        // If the intent or the extra is missing, the flag falls back to false, so launching
        // without start() behaves as if false had been passed.
        val addExerciseToWorkout = intent?.extras?.getBoolean(ADD_EXERCISE_TO_WORKOUT) ?: false
        // The flag is set on the presenter before onViewReady and requestData run, so both already
        // see it; showExercises reads it back later when it builds the adapter.
        presenter = CustomExercisesListPresenter(this, createRepository(), createLocalRepository()).apply {
            this.addExerciseToWorkout = addExerciseToWorkout
        }
        presenter.onViewReady()

        setupActionBar("")
        val drawableHelper = TintDrawableHelper(this)
        val tintColor = ContextCompat.getColor(this, R.color.fitnessbuddy_main_text_color)
        // Replaces the toolbar back arrow with the appcompat arrow, tinted in the main text colour
        // with SRC_IN.
        findViewById<Toolbar>(R.id.toolbar).navigationIcon =
            drawableHelper.getToolbarDrawable(
                tintColor,
                tintColor,
                tintColor,
                R.drawable.abc_ic_ab_back_material,
                PorterDuff.Mode.SRC_IN
            )

        findViewById<View>(R.id.item_exercise_create_exercise).setOnClickListener {
            CustomExerciseActivity.startForNewExercise(this)
        }
        findViewById<XMLTypefaceTextView>(R.id.text).text =
            getString(R.string.fb_custom_exercises_title_add).uppercase(Locale.getDefault())

        // This first request uses the default justLocal = false. onResume follows onCreate in the
        // lifecycle, so a second request with justLocal = true comes right after it.
        presenter.requestData()
    }

    override fun onResume() {
        super.onResume()
        // Runs every time the screen returns to the foreground, so the list is requested again
        // each time, with justLocal set.
        presenter.requestData(justLocal = true)
    }

    /**
     * Its disk and network storages are combined in a SourcedRepository, and the result is the
     * presenter's first repository.
     */
    private fun createRepository(): CustomExercisesRepository {
        return CustomExercisesRepository(
            SourcedRepository(
                CustomExercisesDiskStorage(),
                CustomExercisesNetworkStorage()
            )
        )
    }

    /**
     * Same as createRepository, but EmptyWebReactiveStorage takes the place of the network
     * storage; the result is the presenter's second repository.
     */
    private fun createLocalRepository(): CustomExercisesRepository {
        return CustomExercisesRepository(
            SourcedRepository<CustomExercises>(
                CustomExercisesDiskStorage(),
                EmptyWebReactiveStorage()
            )
        )
    }

    override fun showExercises(exercises: List<CustomExercise>) {
        // Each call sets a new LinearLayoutManager and a new adapter that holds the given list, so
        // every call rebuilds the whole list.
        findViewById<RecyclerView>(R.id.exercisesList).apply {
            layoutManager = LinearLayoutManager(this@CustomExercisesListActivity)
            adapter = CustomExercisesAdapter(
                exercises,
                this@CustomExercisesListActivity,
                presenter.addExerciseToWorkout
            )
            adapter?.apply {
                notifyDataSetChanged()
            }
        }
    }

    override fun setLoadingVisible(visible: Boolean) {
        findViewById<FrameLayout>(R.id.full_screen_progress).apply {
            this.visibility = if (visible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * Both empty-state views are hidden first, so false leaves neither of them visible. True then
     * shows only emptyTextMessage, with the create-exercise hint in dumbelText.
     * customExercisesListNoExercises stays hidden in both cases.
     */
    override fun setNoExercisesVisible(visible: Boolean) {
        findViewById<TextView>(R.id.customExercisesListNoExercises).apply {
            this.visibility = View.GONE
        }
        findViewById<ConstraintLayout>(R.id.emptyTextMessage).apply {
            this.visibility = View.GONE
        }
        if (!visible) return
        findViewById<ConstraintLayout>(R.id.emptyTextMessage).apply {
            this.visibility = View.VISIBLE
        }
        findViewById<XMLTypefaceTextView>(R.id.dumbelText).apply {
            this.text  = getString(R.string.tap_the_plus_button_to_create_an_exercise)
        }
    }


    /**
     * The presenter is detached before the activity's own teardown in super.onDestroy runs.
     */
    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    companion object {

        private const val ADD_EXERCISE_TO_WORKOUT = "add_exercise_to_workout"

        /**
         * Launching through here puts the ADD_EXERCISE_TO_WORKOUT extra that onCreate reads onto
         * the intent; the flag defaults to false.
         */
        fun start(context: Context, addExerciseToWorkout: Boolean = false) {
            context.startActivity(Intent(context, CustomExercisesListActivity::class.java).apply {
                this.putExtra(ADD_EXERCISE_TO_WORKOUT, addExerciseToWorkout)
            })
        }

    }
}
