/*
 * Screen for one scheduled workout. onCreate reads the workout from the intent extra that
 * startForResult writes, titles the toolbar with its name, fills a RecyclerView and wires the
 * start button to the workout player. listItems flattens the workout into one list: a summary row,
 * then for each circuit a sets heading, one row per exercise and an optional rest footer.
 * startForResult is the way this screen is meant to be opened, since the extra it writes is read
 * with a non-null assertion.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.ToolbarActivity
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.new_workoutplayer.StartWorkoutActivity
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.CalendarWorkoutDetailAdapter
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.ExerciseItem
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.FooterItem
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.HeaderItem
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.ListHeaderItem
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.ListItem
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson

/**
 * One scheduled workout of the plan: its duration and calories, then each circuit's sets, exercises
 * and rest; the start button opens the workout player with it.
 */
class CalendarWorkoutDetailActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar_workout_detail)
        // The !! throws when the extra is missing, so the screen must be opened through
        // startForResult.
        val workout = intent.getParcelableExtra<WorkoutDayJson>(WORKOUT)!!
        setupActionBar(workout.workoutName())

        val list = findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(this)
        // The adapter's trailing lambda is empty, so this list reacts to nothing it reports.
        list.adapter = CalendarWorkoutDetailAdapter(listItems(workout), this, ExercisesDataSourceImpl(assets)) { }

        findViewById<View>(R.id.workoutDetailsStartWorkout).setOnClickListener {
            StartWorkoutActivity.start(this, workout = workout)
        }
    }

    private fun listItems(workout: WorkoutDayJson): List<ListItem> {
        val items = ArrayList<ListItem>()
        // The summary row always comes first, even for a workout with no circuits.
        items.add(ListHeaderItem().apply {
            // Integer division by 60 drops the remainder: 150 gives 2.
            duration = getString(R.string.workout_plan_v2_minutes, workout.duration() / 60)
            calories = getString(R.string.workout_plan_v2_calories, workout.calories())
        })
        for (circuit in workout.circuits) {
            items.add(HeaderItem().apply { text = getString(R.string.workout_plan_v2_sets, circuit.sets) })
            for (exercise in circuit.exercises) {
                items.add(ExerciseItem().apply { this.exercise = exercise })
            }
            // A footer is added only when the circuit's rest is non-null, so a circuit without
            // rest ends at its last exercise.
            circuit.rest?.let { rest -> items.add(FooterItem().apply { text = getString(R.string.workout_plan_v2_rest, rest) }) }
        }
        return items
    }

    companion object {
        private const val WORKOUT = "workout"

        fun startForResult(fragment: Fragment, workout: WorkoutDayJson, requestCode: Int) {
            val intent = Intent(fragment.requireContext(), CalendarWorkoutDetailActivity::class.java)
            // The cast selects the Parcelable overload of putExtra, matching getParcelableExtra in
            // onCreate.
            intent.putExtra(WORKOUT, workout as Parcelable)
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
