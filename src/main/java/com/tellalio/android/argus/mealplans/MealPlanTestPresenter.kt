/*
 * Runs the meal plan questionnaire. onViewCreated loads the test through the service, and answers
 * are then kept in an array with one slot per question, while questionIndex moves forward on each
 * answer and back on onBack. When the index reaches the question count, the answers are joined
 * into one string, scored into a plan id and saved as the suggested plan for the profile from
 * TestProfileRepositoryImpl. Every subscription goes into one CompositeDisposable, which onDestroy
 * disposes after nulling view and context.
 */
package com.tellalio.android.argus.mealplans

import android.content.Context
import android.widget.Toast

import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.broadcast.BroadcastManager
import com.tellalio.android.argus.mealplans.model.MealPlanTest
import com.tellalio.android.argus.mealplans.model.Question
import com.tellalio.android.argus.mealplans.service.MealPlanScorer
import com.tellalio.android.argus.mealplans.service.MealPlansServiceImpl
import com.tellalio.android.argus.utils.Log

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.observers.DisposableSingleObserver

/**
 * Meal plan test MVP presenter.
 */
class MealPlanTestPresenter(private var view: MealPlanTestContract.View?, private var context: Context?) : MealPlanTestContract.Presenter {

    /**
     * Assigned only in initializeAnswers, so reading it before the test loads throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var answers: Array<String?>

    /**
     * Position of the question on screen; it equals the question count once every question is
     * answered.
     */
    private var questionIndex = 0

    private val composite = CompositeDisposable()

    private val service = MealPlansServiceImpl.getInstance(context)

    private var test: MealPlanTest? = null

    private var scorer: MealPlanScorer? = null

    override fun onViewCreated() {
        view!!.setProgressVisible(true)
        composite.add(service.getMealPlanTest()
                .compose(SchedulersHelper.ioSingle())
                .subscribeWith(object : DisposableSingleObserver<MealPlanTest>() {
                    override fun onSuccess(test: MealPlanTest) {
                        initializeAnswers(test)
                        view!!.setProgressVisible(false)
                        view!!.showQuestions(test.questions)
                    }

                    override fun onError(e: Throwable) {
                        Log.e("Failed to fetch test", e)
                        view!!.setProgressVisible(false)
                        view!!.showOfflineError(e)
                    }
                }))
    }

    private fun initializeAnswers(test: MealPlanTest) {
        this.test = test
        answers = arrayOfNulls(test.questions.size)
        val scoring : Map<String, List<String>> = test.scoring
        scorer = MealPlanScorer(scoring)
    }

    override fun onQuestionAnswered(question: Question, answerId: String) {

        // The guard stops a repeat call after completion from writing past the array; with three
        // questions, the third answer moves the index to 3 and the test completes.
        if (questionIndex != test!!.questions.size) {
            answers[questionIndex++] = answerId
        }

        if (questionIndex == test!!.questions.size) {
            onTestCompleted()
        } else {
            view!!.showQuestion(questionIndex, test!!.questions[questionIndex], answers[questionIndex])
        }
    }

    override fun onBack(): Boolean {
        if (questionIndex == 0) {
            return false
        }
        questionIndex--
        view!!.showQuestion(questionIndex, test!!.questions[questionIndex], answers[questionIndex]!!)
        return true
    }

    private fun onTestCompleted() {

        try {
            // A failure while scoring lands in the catch below and shows the same toast as a
            // failed save.
            val planId = scorer!!.assignPlan(createAnswersString())

            composite.add(TestProfileRepositoryImpl.getUser()
                    .flatMapCompletable { profile -> service.setSuggestedPlan(planId!!, profile) }
                    .compose(SchedulersHelper.ioCompletable())
                    .subscribeWith(object : DisposableCompletableObserver() {
                        override fun onComplete() {
                            BroadcastManager.sendMealPlanDataChangedEvent(context!!)
                            view!!.finish()
                        }

                        override fun onError(e: Throwable) {
                            Toast.makeText(context!!, "Failed to assign plan", Toast.LENGTH_LONG).show()
                            e.printStackTrace()
                        }
                    }))
        } catch (e: Exception) {
            Toast.makeText(context!!, "Failed to assign plan", Toast.LENGTH_LONG).show()
        }

    }

    private fun createAnswersString(): String {
        val builder = StringBuilder()
        for (i in answers.indices) {
            builder.append(String.format("q%d:%s,", i + 1, answers[i]))
        }
        // Drops the trailing comma, so answers a and b give q1:a,q2:b. With no questions the
        // builder is empty and this throws, which the catch in onTestCompleted turns into the
        // toast.
        builder.deleteCharAt(builder.length - 1)
        return builder.toString()
    }

    override fun onDestroy() {
        view = null
        context = null
        composite.dispose()
    }
}
