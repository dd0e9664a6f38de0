/*
 * Picks a meal plan name from a user's answer string. The constructor parses each plan's answer
 * patterns into ScoreKey lists once. assignPlan then turns the user's answers into an array of
 * answer numbers. It returns the first plan that has a pattern whose required answers all match,
 * and falls back to DEFAULT_PLAN otherwise.
 */
package com.tellalio.android.argus.mealplans.service

import com.tellalio.android.argus.mealplans.model.AnsweredQuestion
import com.tellalio.android.argus.mealplans.model.ScoreKey

class MealPlanScorer(answerMap: Map<String, List<String>>) {

    /**
     * Maps each plan name to its parsed patterns and is built before any assignPlan call. It is a
     * HashMap, so plans are tried in no defined order.
     */
    private val answers:Map<String,List<ScoreKey>> = preprocessMap(answerMap)

    fun assignPlan(answers: String): String {
        val justAnswers = removeQuestionsFromAnswers(answers)
        return findBestMatchingPlan(justAnswers)
    }

    /**
     * Returns on the first pattern that matches. An empty map, or no matching pattern, yields
     * DEFAULT_PLAN.
     */
    private fun findBestMatchingPlan(justAnswers: IntArray): String {
        answers.forEach{
            val mealPlan = it.key
            val scores = it.value
            scores.forEach {
                if(planMatchesAnswers(it, justAnswers)){
                    return mealPlan
                }
            }
        }
        return DEFAULT_PLAN
    }

    private fun planMatchesAnswers(scorekey: ScoreKey, justAnswers: IntArray): Boolean {
        val neededAnswers = scorekey.answers
        // An array position stands for the question number minus one, so the user string must list
        // questions in order from 1 with none skipped. A pattern with no answers matches any
        // input.
        return neededAnswers.all { justAnswers[(it.questionNumber - 1)] == it.answerNumber }
    }

    fun removeQuestionsFromAnswers(answers:String): IntArray {
        // For example, "x1:y2,x2:y3" gives [2, 3]. Entries are stored by their position in the
        // string, not by the question number they carry.
        val arr = answers.split(",".toRegex()).toTypedArray()
        val answersInts = IntArray(arr.size)
        arr.forEachIndexed{
            index,it ->
            // skip the ':' and the letter prefix of the answer part
            val trimmed = it.substring((it.indexOf(':') + 2), it.length)
            answersInts[index] = trimmed.toInt()
        }
        return answersInts
    }

    fun preprocessAnswer(answer:String):List<AnsweredQuestion> = sortAnswers(answer)

    /**
     * Each plan gets a fresh list, so a plan with an empty pattern list stays in the map but can
     * never match.
     */
    private fun preprocessMap(answerMap: Map<String, List<String>>):Map<String,List<ScoreKey>> {
        val map = HashMap<String,MutableList<ScoreKey>>()
        answerMap.forEach { key, value ->
            map[key] = ArrayList()
            value.forEach {
                val answers: List<AnsweredQuestion> = preprocessAnswer(it)
                val theType = ScoreKey(answers)
                map[key]!!.add(theType)
            }
        }
        return map
    }

    /**
     * Parses "x3:y1,x1:y2" into (3,1),(1,2) by dropping one leading character from each side of
     * the ':'. It then sorts by question number, giving (1,2),(3,1).
     */
    private fun sortAnswers(answer:String): MutableList<AnsweredQuestion> {
       val arr = answer.split(",".toRegex())
               .toTypedArray()
        val list:MutableList<AnsweredQuestion> = mutableListOf()
        (0 until arr.size).forEach{
            val theQuestionNoTheAnswer = arr[it].split(":".toRegex())
                    .toTypedArray()
            val questionString = trimFirstLetter(theQuestionNoTheAnswer[0])
            val answerString = trimFirstLetter(theQuestionNoTheAnswer[1])
            val questionNumber = Integer.parseInt(questionString)
            val answerNumber = Integer.parseInt(answerString)
            list.add(AnsweredQuestion(questionNumber, answerNumber))
        }
        list.sortWith(Comparator { o1, o2 -> (o1.questionNumber - o2.questionNumber) })
        return list
    }

    private fun trimFirstLetter(input:String): String {
        return input.substring(1, input.length)
    }

    companion object {
        private const val DEFAULT_PLAN = "mediteranean"
    }
}
