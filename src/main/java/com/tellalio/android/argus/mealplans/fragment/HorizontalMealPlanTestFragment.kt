package com.tellalio.android.argus.mealplans.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.mealplans.MealPlanTestContract
import com.tellalio.android.argus.mealplans.activity.MealPlanTestActivity
import com.tellalio.android.argus.mealplans.model.Question

/**
 * One page of the meal plan test: the answers of a question. Picking one reports it to the
 * presenter, which moves on to the next question.
 */
class HorizontalMealPlanTestFragment : Fragment() {

    private var question: Question? = null
    private var presenter: MealPlanTestContract.Presenter? = null
    /**
     * Answer restored when the user steps back to this question; checked once the view exists.
     */
    private var selectedAnswer: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        question = requireArguments().getSerializable(QUESTION) as Question?
        // A page the system made again (the phone turned) reports to its screen's presenter.
        presenter = presenter ?: (activity as? MealPlanTestActivity)?.presenter
        val group = inflater.inflate(R.layout.fragment_horizontal_meal_plan_test, container, false) as RadioGroup
        question?.answers?.forEach { answer ->
            val button = RadioButton(requireContext())
            button.text = answer.title
            button.tag = answer.id
            button.isChecked = answer.id == selectedAnswer
            button.setOnClickListener {
                selectedAnswer = answer.id
                presenter?.onQuestionAnswered(question!!, answer.id)
            }
            group.addView(button)
        }
        return group
    }

    fun setSelectedAnswer(answerId: String) {
        selectedAnswer = answerId
        (view as RadioGroup?)?.findViewWithTag<RadioButton>(answerId)?.isChecked = true
    }

    companion object {
        private const val QUESTION = "QUESTION"

        fun newInstance(question: Question, presenter: MealPlanTestContract.Presenter?): HorizontalMealPlanTestFragment {
            val fragment = HorizontalMealPlanTestFragment()
            fragment.presenter = presenter
            val bundle = Bundle()
            bundle.putSerializable(QUESTION, question)
            fragment.arguments = bundle
            return fragment
        }
    }
}
