/*
 * Shows a single-page pager holding an ExerciseFragment in a selection mode read from the
 * launching intent, defaulting to "Browse". A presenter is created after the pager, and it
 * finishes this activity whenever a workout-logging event arrives. Back presses go through the
 * fragment's bottom panel: an open panel is closed, a pending selection asks for confirmation, and
 * otherwise the activity leaves. onDestroy detaches the presenter, and the companion start
 * overloads build the launching intent.
 */
package com.tellalio.android.argus.fitnessbuddy.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseFragment
import com.tellalio.android.argus.utils.DialogUtils

class FitnessBuddyMainActivity : AppCompatActivity(), FitnessBuddyMainContract.View {

    private lateinit var presenter: FitnessBuddyMainContract.Presenter

    lateinit var selectionMode: String
    private lateinit var dialogUtils : DialogUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fitness_buddy_main)
        // The mode arrives from start() under the MODE key; a missing extra falls back to
        // "Browse", the same default start() uses.
        selectionMode = intent.getStringExtra(MODE) ?: "Browse"

        dialogUtils = DialogUtils(this)

        // The pager has exactly one page, so page 0 is always the ExerciseFragment built with this
        // mode, which onBackPressed relies on.
        findViewById<ViewPager>(R.id.viewPager).adapter = MainAdapter(supportFragmentManager, selectionMode)
        // onViewReady subscribes to the logging streams, so from here on any logged exercise calls
        // finish() on this activity.
        presenter = FitnessBuddyMainPresenter(this, this).apply { onViewReady() }
    }

    override fun onBackPressed() {
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // FragmentStatePagerAdapter returns the fragment already held for position 0 when there is
        // one, so the checks below read the live bottom panel state.
        val fragment = viewPager.adapter!!.instantiateItem(viewPager, 0) as ExerciseFragment

        // Priority order: an open bottom panel is closed first, a non-empty selection asks before
        // leaving, and only otherwise does back behave normally.
        if(fragment.exerciseBottomFragment.mIsClicked){
            fragment.exerciseBottomFragment.closeView(findViewById<RelativeLayout>(R.id.transparentLayout))
        }else if (fragment.exerciseBottomFragment.selectedExercises.isNotEmpty()) {
            showConfirmationDialog()
        } else {
            super.onBackPressed()
        }
    }

    private fun showConfirmationDialog() {

        val title = getString(R.string.fb_custom_workout_has_changes)
        val message = getString(R.string.fb_custom_workout_exercises_has_changes_text)

        // The confirm action calls super.onBackPressed() directly, skipping this class's override
        // so the panel and selection checks are not run again.
        dialogUtils.showAlertDialog(title,
            message,
            this,
            { super.onBackPressed()}, getString(R.string.action_yes), getString(R.string.action_no))

    }

    override fun onDestroy() {
        // Clears the presenter's subscriptions and gives it a no-op view, so events after
        // destruction no longer finish this activity.
        presenter?.detachView()
        super.onDestroy()
    }

    /**
     * getItem creates a new ExerciseFragment with the stored mode only when the pager asks for
     * one.
     */
    class MainAdapter(fragmentManager: FragmentManager, private val selectionMode: String) : FragmentStatePagerAdapter(fragmentManager) {
        override fun getItem(position: Int): Fragment = ExerciseFragment.newInstance(selectionMode)
        override fun getCount() = 1
    }

    companion object {
        private const val MODE = "mode"

        /**
         * Every overload ends in the last one: a Fragment goes through its activity, an Activity
         * is upcast to Context, and the single-Context form passes "Browse" explicitly.
         */
        fun start(context: Fragment) = start(context.activity!!)
        fun start(context: Activity) = start(context as Context)
        fun start(context: Context) = start(context, "Browse")
        fun start(context: Context, selectionMode:String = "Browse") {
            val starter = Intent(context, FitnessBuddyMainActivity::class.java)
            starter.putExtra(MODE, selectionMode)
            context.startActivity(starter)
        }
    }
}
