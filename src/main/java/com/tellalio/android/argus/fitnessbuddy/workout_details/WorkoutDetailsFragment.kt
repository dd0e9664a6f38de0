/*
 * Shows one workout's name, category, description and exercise list, with a description that
 * expands and collapses and a button that starts the workout. The host calls setWorkoutId before
 * the view exists. onViewCreated then builds the presenter with that id and calls onViewReady. The
 * presenter calls back into updateView, which fills the text fields and builds the exercise list
 * through loadExercisesAdapter. Each row pairs the JSON entry and the Exercise at the same index,
 * and a row click opens that exercise's details screen.
 */
package com.tellalio.android.argus.fitnessbuddy.workout_details

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.api.model.WorkoutExerciseJsonModel
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercise_details.ExerciseDetailsActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.WorkoutImageLoader
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.workout_details.model.WorkoutParamsModel
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModelJson
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModelJson
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * Acts both as the presenter's view and as the one click listener for the arrow, the
 * expand/collapse label and the start button, which onClick tells apart by view id.
 */
class WorkoutDetailsFragment : BaseFragment(), WorkoutDetailsContract.View,View.OnClickListener {

    /*constants*/
    private val EXPAND_VIEW_TEXT="Show More"
    /**
     * Label swapped in by onClick when the description is expanded; the other label is restored on
     * collapse and set in onViewCreated.
     */
    private val COLLAPSE_VIEW_TEXT="Show Less"
    /**
     * A workout whose type is "BuiltIn" is reported as "Premade" in the start analytics event; any
     * other type is sent as-is.
     */
    private val WORKOUT_TYPE_PREMADE="Premade"
    private val WORKOUT_TYPE_BUILTIN="BuiltIn"

    /*data members*/
    private var workoutExercises:List<Exercise> = ArrayList()
    /**
     * Created in onViewCreated, so any call that reaches the presenter before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: WorkoutDetailsContract.Presenter
    /**
     * Assigned only by updateView; a start-button click before the first updateView would throw on
     * access.
     */
    private lateinit var workoutDetailDataModel : WorkoutDetailsDataModelJson
    /**
     * True while the description is limited to two lines; onViewCreated sets up that collapsed
     * state to match.
     */
    private var isCollapsed=true
    /**
     * Read once, when onViewCreated builds the presenter, so setWorkoutId has no effect after
     * that; 0 is passed if it was never set.
     */
    private var mWorkoutId=0

    /**
     * overriding methods
     */
    override fun updateView(workoutDetailsData: WorkoutDetailsDataModelJson) {
        // Kept for the start-button handler, which reads the type and name from it.
        workoutDetailDataModel = workoutDetailsData
        requireView().findViewById<XMLTypefaceTextView>(R.id.workoutName).setText(workoutDetailsData.workoutName)
        requireView().findViewById<XMLTypefaceTextView>(R.id.workoutType).setText(workoutDetailsData.workoutCategory)
        requireView().findViewById<XMLTypefaceTextView>(R.id.workoutDescription).setText(workoutDetailsData.workoutDescription)
        // Throws NullPointerException if the model has no exercise list.
        val workoutExercises = workoutDetailsData.workoutExercises!!
        loadExercisesAdapter(workoutExercises)
        // Returns the page to the top each time new details arrive.
        requireView().findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0,0)
    }

    override fun setExercises(exercises: List<Exercise>) {
        // Only adapters built after this assignment see the new list, because each adapter keeps
        // the list reference it was given.
        workoutExercises = exercises
    }

    override fun onClick(p0: View?) {

        // The arrow and the label share one toggle, so a tap on either flips the same state.
        if (p0!!.id == R.id.arrow || p0.id == R.id.expandCollapseView) {
            if (isCollapsed) {
                // Expanding sets the line count to the number of lines the text currently lays
                // out, for example 7 lines shows all 7; collapsing goes back to 2.
                requireView().findViewById<XMLTypefaceTextView>(R.id.workoutDescription).setLines(requireView().findViewById<XMLTypefaceTextView>(R.id.workoutDescription).lineCount)
                requireView().findViewById<AppCompatImageView>(R.id.arrow).setBackgroundResource(R.drawable.ic_keyboard_arrow_up_black_24dp)
                requireView().findViewById<XMLTypefaceTextView>(R.id.expandCollapseView).setText(COLLAPSE_VIEW_TEXT)
                isCollapsed = false
            } else {
                requireView().findViewById<XMLTypefaceTextView>(R.id.workoutDescription).setLines(2)
                requireView().findViewById<AppCompatImageView>(R.id.arrow).setBackgroundResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
                requireView().findViewById<XMLTypefaceTextView>(R.id.expandCollapseView).setText(EXPAND_VIEW_TEXT)
                isCollapsed = true
            }
        } else if (p0.id == R.id.workoutDetailsStartWorkout) {

            // Example: type "BuiltIn" is logged as "Premade", while "Custom" stays "Custom".
            var workoutType = workoutDetailDataModel.workoutType.toString()
            if(workoutDetailDataModel.workoutType!! == WORKOUT_TYPE_BUILTIN){
                workoutType = WORKOUT_TYPE_PREMADE
            }
            CleverTapEventsLogger().logWorkoutStartEvent("Workout - Start", workoutType,
                workoutDetailDataModel.workoutName!!,"","")

            // The event is logged first, then the presenter is told to start the workout.
            presenter.onStartWorkout()

        }
    }

    /**
     * Must be called before the fragment's view is created, because onViewCreated hands the id to
     * the presenter once.
     */
    fun setWorkoutId(workoutId:Int){
        mWorkoutId=workoutId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_workout_details_exercises, container, false)
    }

    override fun finish() {
        activity?.finish()
    }

    /**
     * overriding methods
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<XMLTypefaceTextView>(R.id.workoutDescription).setLines(2)
        requireView().findViewById<AppCompatImageView>(R.id.arrow).setBackgroundResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
        requireView().findViewById<XMLTypefaceTextView>(R.id.expandCollapseView).setText(EXPAND_VIEW_TEXT)

        // onViewReady starts loading; the presenter's call to updateView fills the screen and
        // builds the list.
        presenter = WorkoutDetailsPresenter(context,this,mWorkoutId)
        presenter.onViewReady()

        initBackArrow()
        // Click listeners are attached only after the presenter exists, since a start click goes
        // through it.
        requireView().findViewById<AppCompatImageView>(R.id.arrow).setOnClickListener(this)
        requireView().findViewById<XMLTypefaceTextView>(R.id.expandCollapseView).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.workoutDetailsStartWorkout).setOnClickListener(this)



    }



    /**
     *other supporting functions
     */
    fun initBackArrow() {
        // The back arrow is a glyph looked up in the icon map under "arrow_left" and drawn as text
        // by the custom font view.
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setText(MaterialDesignIconMap.getInstance()["arrow_left"].toString())
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setOnClickListener {
            activity?.finish()
        }
    }

    fun loadExercisesAdapter(exercisesArray: List<WorkoutExercisesDataModelJson>) {

        requireView().findViewById<RecyclerView>(R.id.exercisesRecylerView).layoutManager = LinearLayoutManager(activity)

        // Runs before the adapter is built, so a list handed to setExercises during this call is
        // the one the adapter gets.
        presenter.fetchExercises(exercisesArray,requireActivity())

        val adapter = ExercisesAdapter(requireActivity(), exercisesArray, workoutExercises, object : ExercisesAdapter.OnClickListener {
            override fun setOnClickListener(categoriesModel: WorkoutExercisesDataModelJson, position: Int) {
                if (position >= 0 && position <= exercisesArray.size) {
                    // handle click here
                    val exercise = exercisesArray[position]
                    // The clicked position selects the JSON entry, and its exerciseId, widened to
                    // Long, identifies the exercise to open.
                    ExerciseDetailsActivity.start(requireContext(), exercise.exerciseId.toLong())
                }
            }
        })

        requireView().findViewById<RecyclerView>(R.id.exercisesRecylerView).adapter = adapter
        adapter.notifyDataSetChanged()
        // Nested scrolling is turned off so the list moves with the surrounding ScrollView instead
        // of scrolling on its own.
        requireView().findViewById<RecyclerView>(R.id.exercisesRecylerView).setNestedScrollingEnabled(false);
    }

    /**
     * Row count comes from the JSON list; each row's name and image come from the Exercise at the
     * same index, and its sets and reps from the JSON entry.
     */
    class ExercisesAdapter(private val mContext: Context, private val mCategoriesList: List<WorkoutExercisesDataModelJson>,
                           private val mWorkoutExercises:List<Exercise>,
                           private val mOnItemClickListener: OnClickListener
    ) : RecyclerView.Adapter<ExercisesAdapter.ExercisesViewHolder>() {

        override fun onBindViewHolder(holder: ExercisesViewHolder, position: Int) {
            mWorkoutExercises[position]?.let {
                bindCategories(holder, it, mCategoriesList,position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExercisesViewHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.cell_item_workout_exercise, parent, false)
            return ExercisesViewHolder(view)
        }

        /**
         * The count follows the JSON entries, not the Exercise list.
         */
        override fun getItemCount(): Int {
            return mCategoriesList.size
        }

        private fun bindCategories(holder: ExercisesViewHolder, exerciseModel: Exercise,
                                   workoutExercisesList: List<WorkoutExercisesDataModelJson>,
                                   position: Int) {

            holder.exercieName.text = exerciseModel.name
            // The image name is built from the exercise name, so "Squat" becomes "Squat-a.jpg",
            // which is added to the image base path.
            val imageId = exerciseModel.name + "-a.jpg"

            var reps:String?
            var sets:String?
            val jsonModel: WorkoutExerciseJsonModel = ObjectMapper().readValue(workoutExercisesList[position].mWorkoutExerciseJson, WorkoutExerciseJsonModel::class.java)
            // The cast throws ClassCastException if the parsed params are not a
            // WorkoutParamsModel.
            val params = jsonModel.params as WorkoutParamsModel

            reps = params.workoutReps
            sets = params.workoutSets

            // With sets "3" and reps "12" this shows "3 sets x 12 reps "; null values appear as
            // "null".
            holder.exerciseSetsReps.text = "$sets sets x $reps reps "
            WorkoutImageLoader.loadExerciseImage(holder.image, "https://cdn.example/fb_app_images/fitness_img_v5.0/" + imageId, mContext)

            // The listener is replaced on every bind and reports the entry and position to the
            // fragment's callback.
            holder.holderView.setOnClickListener {
                // set click listener
                mOnItemClickListener.setOnClickListener(workoutExercisesList[position],position)
            }
        }

        override fun getItemViewType(position: Int): Int {

            // Each position gets its own view type, so a holder is only reused for the position it
            // was created for.
            return position
        }

        /**
         * Looks up the row's child views once, when the holder is created, so binding does not
         * search for them again.
         */
        class ExercisesViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
            var holderView: View= mView
            var exercieName: TextView = mView.findViewById(R.id.exercise_name)
            var exerciseSetsReps: TextView = mView.findViewById(R.id.exercise_reps_sets)
            var image : ImageView = mView.findViewById(R.id.exercise_image)
        }

        /**
         * Callback the fragment supplies so that a row click can open that exercise's details
         * screen.
         */
        interface OnClickListener {
            fun setOnClickListener(categoriesModel: WorkoutExercisesDataModelJson, position: Int)
        }
    }
}
