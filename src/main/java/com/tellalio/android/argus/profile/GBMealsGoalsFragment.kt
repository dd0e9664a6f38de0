/*
 * Edits a carbohydrate goal in a text field and saves it into the user profile, together with a
 * fixed meals goal of 3. Every non-empty edit copies the text to a label and calls saveGoal.
 * saveGoal fetches the profile, registers the carbs goal from the field's text and the meals goal,
 * then writes the profile back. refresh fills the field from the stored carbs goal, and that
 * passes through the same text listener and save. The goal keys here are fixed strings rather than
 * keys built by the service.
 */
package com.tellalio.android.argus.profile

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * A simple [Fragment] subclass.
 * Use the [GBMealsGoalsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class GBMealsGoalsFragment : GoalBaseFragment() {
    private val goalsService = GoalsService.Default()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gb_meal_goals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the field already holds text when the view is created, the cursor moves to its end so
        // that typing appends.
        if (requireView().findViewById<EditText>(R.id.editTextCarbs).text.isNotEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextCarbs).setSelection(
                requireView().findViewById<EditText>(R.id.editTextCarbs).text.length
            )
        }
        requireView().findViewById<EditText>(R.id.editTextCarbs).setOnEditorActionListener(
            TextView.OnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    (requireActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    ) as InputMethodManager).hideSoftInputFromWindow(
                        requireView().findViewById<EditText>(R.id.editTextCarbs).windowToken,
                        0
                    )
                }
                // Returning false leaves the action unconsumed, so the default Done handling still
                // runs after the keyboard is hidden.
                false
            }
        )
        requireView().findViewById<EditText>(R.id.editTextCarbs).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // Clearing the field neither updates the label nor saves, so the last
                    // non-empty value stays stored.
                    if (s.toString().isNotEmpty()) {
                        requireView().findViewById<XMLTypefaceTextView>(R.id.carbsTextValue).text =
                            s.toString()
                        saveGoal()
                    }
                }
            }
        )
    }


    override fun saveGoal() {
        super.saveGoal()
        // The field is read when the profile arrives, not when the edit happened. It is parsed
        // with Double.valueOf, so the text must be a number such as "45" or "45.5".
        userProfileRepository.getUser().subscribe({ profile: UserProfile ->
            goalsService.registerTrackingCarbsGoal(
                CARBS_GOAL_KEY,
                java.lang.Double.valueOf(
                    requireView().findViewById<EditText>(R.id.editTextCarbs).text.toString()
                ), profile
            )
            goalsService.registerTrackingMealsGoal(
                MEALS_GOAL_KEY,
                DEFAULT_MEALS_GOAL, profile
            )
            // Both register calls receive this same profile object before it is handed back to the
            // repository.
            userProfileRepository.updateUser(profile, true)
        }) { e: Throwable? -> Log.e(e) }.disposeOnDetach()
    }

    override fun refresh() {
        super.refresh()
        val goalData = goalsService.getGoalForSimpleType(CARBS_GOAL_KEY)
        if (goalData != null) {
            // A stored 45.0 becomes the text "45.0". A null value gives an empty string, which the
            // text listener ignores.
            requireView().findViewById<EditText>(R.id.editTextCarbs).setText((goalData.value ?: "").toString())
        }
    }

    companion object {
        private var CARBS_GOAL_KEY = "consumedcalories-totalCarbs"
        private var MEALS_GOAL_KEY = "consumedcalories-meals"
        private const val DEFAULT_MEALS_GOAL = 3.0

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment GBMealsGoalsFragment.
         */

        fun newInstance(): Fragment {
            val fragment = GBMealsGoalsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
