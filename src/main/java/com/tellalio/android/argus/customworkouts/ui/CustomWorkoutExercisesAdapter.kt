/*
 * Shows the exercises of a custom workout by reusing the logged-exercise list adapter. Every
 * constructor argument is passed through to LoggedExerciseAdapter unchanged, and the only change
 * is a different footer layout. When the caller supplies no changesSubject, a fresh PublishSubject
 * is used.
 */
package com.tellalio.android.argus.customworkouts.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View

import androidx.fragment.app.FragmentManager

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list.LoggedExerciseAdapter
import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class CustomWorkoutExercisesAdapter(items: List<WorkoutLoggerLoggedExercise>,
                                    profile: UserProfile?,
                                    onNewItemClick: () -> Unit,
                                    manager: FragmentManager,
                                    config: Config,
                                    changesSubject: Subject<String> = PublishSubject.create(),
                                    onExerciseHeaderClick: ((String, Boolean) -> Unit),
                                    onLog: OnLoggedSeriesLogged) : LoggedExerciseAdapter(items, profile, onNewItemClick, manager, config, changesSubject, onExerciseHeaderClick, onLog) {

    /**
     * The footer is inflated with the parent's layout params, and passing false leaves attaching
     * the view to the caller.
     */
    override fun inflateFooterView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.item_custom_workout_logger_footer, parent, false)
    }
}
