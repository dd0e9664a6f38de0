/*
 * Defines the MVP pair for the meal plan questionnaire: the presenter takes lifecycle, answer and
 * back events, and the view shows progress, errors, the question list and one question at a time.
 */
package com.tellalio.android.argus.mealplans

import com.tellalio.android.argus.mealplans.model.Question

/**
 * Meal plan test MVP contract.
 */
interface MealPlanTestContract {

    interface Presenter {

        fun onViewCreated()

        fun onQuestionAnswered(question: Question, answerId: String)

        /**
         * @return true if screen handled pressing back button
         */
        fun onBack(): Boolean

        fun onDestroy()
    }

    interface View {

        fun setProgressVisible(visible: Boolean)

        fun showOfflineError(e: Throwable)

        fun showQuestions(questions: List<Question>)

        fun showQuestion(index: Int, question: Question, answer: String?)

        fun finish()
    }

}
