/*
 * Shows the history of one exercise. The screen inflates its layout and turns the toolbar back
 * arrow into an icon glyph that closes the screen. It then builds an ExerciseHistoryFragment for
 * the exercise id taken from the launching intent and pushes it.
 */
package com.tellalio.android.argus.exercise

import android.os.Bundle

import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.view.CenteredCustomFontView

import android.content.Intent

class ExerciseHistoryActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.exercise_history_activity)
        val backArrowTextView = findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
        backArrowTextView.text = MaterialDesignIconMap.getInstance()["arrow_left"].toString()
        backArrowTextView?.let {backArrow ->
            backArrow.setOnClickListener {
                finish()
            }
        }
        initializeFromParams(intent)
    }

    private fun initializeFromParams(intent: Intent) {
        val extras = intent.extras
        // Without extras, no fragment is pushed and the screen shows only its layout.
        if (extras != null) {
            val fragment = ExerciseHistoryFragment()
            // Any caller that passes extras must put a Long under EXERCISE_ID; a missing key or
            // any other type makes this cast throw.
            val exerciseId = extras.get(EXERCISE_ID) as Long
            fragment.exerciseId = exerciseId
            push(fragment)
        }
    }

    companion object {
        const val EXERCISE_ID = "exercise_id"
    }
}
