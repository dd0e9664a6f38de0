/*
 * Shows the exercises of a workout being logged in a RecyclerView, and passes series edits and log
 * taps to the listeners a host sets on it. onViewCreated builds the presenter and starts it one
 * frame later through view.post. The presenter then calls back through the contract methods, and
 * each of them forwards to one lazily built adapter. The editor listener properties must be set
 * before the adapter is first used, while onLogSet is looked up again on every tap.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercise_details.ExerciseDetailsActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CustomExerciseActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list.LoggedExerciseAdapter
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.fitnessbuddy.main.FitnessBuddyMainActivity
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.view.ExtraPreloadSpaceLinearLayoutManager

class WorkoutLoggerFragment : Fragment(), WorkoutLoggerContract.View {
    lateinit var presenter: WorkoutLoggerPresenter

    /**
     * Built on first access, so the three editor listeners are read only once, at that moment;
     * changing them later does not reach the adapter. A header with a custom icon opens the custom
     * exercise preview with the id as a string; otherwise the id is parsed as a Long for the
     * details screen.
     */
    private val adapter: LoggedExerciseAdapter by lazy {
        LoggedExerciseAdapter(
            exercises = ArrayList(),
            onNewItemClick = { FitnessBuddyMainActivity.start(requireActivity(), "Select") },
            manager = childFragmentManager,
            onExerciseHeaderClick = { exerciseId: String, hasCustomIcon: Boolean ->
                if (hasCustomIcon) CustomExerciseActivity.startForPreview(context!!, exerciseId)
                else ExerciseDetailsActivity.start(context!!, exerciseId.toLong(), false, hideLogButton = true)
            },
            onLog = object : LoggedExerciseAdapter.OnLoggedSeriesLogged {
                // onLogSet is read on each call, so a listener set after the adapter exists still
                // gets the event; while it is null the tap is dropped.
                override fun onLogged(series: LoggedSeries, isLogged: Boolean) {
                    onLogSet?.onLogged(series, isLogged)
                }
            },
            onWeightEditing = weightEditorActionListener,
            onRepsEditing = repsEditorActionListener,
            onTimeEditing = timeEditorActionListener
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_workout_logger, container, false)
    }

    /**
     * Starts empty; the host fills it, and the posted onViewReady call runs after that.
     */
    override var preloadedExercises: List<LoggedExerciseAccess> = emptyList()

    override var withJustCreatedWorkout: Boolean = WITH_JUST_CREATED_WORKOUT_DEFAULT_VALUE

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initArguments()
        // Only the layout manager is set here; the adapter is attached later, in setupAdapter.
        requireView().findViewById<RecyclerView>(R.id.workoutRecyclerView).layoutManager = ExtraPreloadSpaceLinearLayoutManager(requireActivity())
        // A new presenter is made for each view; onDestroyView detaches it again.
        presenter = WorkoutLoggerPresenter(this)
        // Posted: a host whose layout holds this fragment sets preloadedExercises after this runs.
        view.post { presenter.onViewReady() }
    }

    /**
     * Arguments take precedence over the intent, so newInstance(false) yields false even when the
     * intent extra is true.
     */
    private fun initArguments() {
        // Reads the fragment arguments, then the host activity's intent, and falls back to false
        // when neither holds the value.
        withJustCreatedWorkout = arguments?.takeIf { it.containsKey(WITH_JUST_CREATED_WORKOUT_KEY) }?.getBoolean(WITH_JUST_CREATED_WORKOUT_KEY)
            ?: activity?.intent?.getBooleanExtra(WITH_JUST_CREATED_WORKOUT_KEY, WITH_JUST_CREATED_WORKOUT_DEFAULT_VALUE) ?: WITH_JUST_CREATED_WORKOUT_DEFAULT_VALUE
    }

    /**
     * The list stays empty until the presenter supplies a profile and this attaches the adapter.
     * Keeping focus after layout stops an open edit field from losing focus when rows are rebound.
     */
    override fun setupAdapter(userProfile: UserProfile) {
        adapter.updateProfile(userProfile)
        requireView().findViewById<RecyclerView>(R.id.workoutRecyclerView).setPreserveFocusAfterLayout(true)
        requireView().findViewById<RecyclerView>(R.id.workoutRecyclerView).adapter = adapter
    }

    override fun makeToast(message: String) {
        ToastUtils.makeInfoToast(requireContext(), message, Toast.LENGTH_LONG).show()
    }

    /**
     * Builds new LoggedExercise and LoggedSeries objects from the adapter's current contents, one
     * series at a time, and returns them in adapter order.
     */
    fun copyExercises(): List<LoggedExerciseAccess> {
        return mutableListOf<LoggedExerciseAccess>().apply {
            for (exerciseAccess in adapter.provideExercises()) {
                add(LoggedExercise(exerciseAccess).apply {
                    for (series in exerciseAccess.loggedSeries) {
                        addSeries(LoggedSeries(series))
                    }
                })
            }
        }
    }

    override fun addExercise(exercise: WorkoutLoggerLoggedExercise) {
        adapter.addExercise(exercise)
    }

    override fun addExercises(exercises: List<WorkoutLoggerLoggedExercise>) {
        adapter.addExercises(exercises)
    }

    override fun removeExercise(exercise: WorkoutLoggerLoggedExercise) {
        adapter.removeExercise(exercise)
    }

    override fun setEditable(editable: Boolean) {
        adapter.editable = editable
    }

    override fun containsExercise(exercise: LoggedExerciseAccess): Boolean {
        return adapter.containsExercise(exercise)
    }

    /**
     * These must be set before the adapter is first touched, because the lazy block captures their
     * values then.
     */
    var timeEditorActionListener: LoggedExerciseAdapter.OnLoggedSeriesEdited? = null
    var repsEditorActionListener: LoggedExerciseAdapter.OnLoggedSeriesEdited? = null
    var weightEditorActionListener: LoggedExerciseAdapter.OnLoggedSeriesEdited? = null
    var onLogSet: LoggedExerciseAdapter.OnLoggedSeriesLogged? = null

    /**
     * The presenter is detached before the view goes away, so its later callbacks are not sent to
     * a dead view.
     */
    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    /**
     * Posted to the RecyclerView, so the notify runs after the current layout pass. requireView
     * throws if the view has already been destroyed.
     */
    fun notifySeriesChanged(series: LoggedSeries) {
        requireView().findViewById<RecyclerView>(R.id.workoutRecyclerView).post { adapter.notifySeriesChanged(series) }
    }

    companion object {
        const val LOG_TAG = "WorkoutLoggerFragment"
        private const val WITH_JUST_CREATED_WORKOUT_KEY = "WITH_JUST_CREATED_WORKOUT_KEY"
        private const val WITH_JUST_CREATED_WORKOUT_DEFAULT_VALUE = false
        /**
         * Stores the flag in the arguments, which initArguments reads ahead of any intent extra.
         */
        fun newInstance(withJustCreatedWorkout: Boolean): WorkoutLoggerFragment {
            return WorkoutLoggerFragment().apply {
                arguments = bundleOf(
                    WITH_JUST_CREATED_WORKOUT_KEY to withJustCreatedWorkout
                )
            }
        }
    }
}
