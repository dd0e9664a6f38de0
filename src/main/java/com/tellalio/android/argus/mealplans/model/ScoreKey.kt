package com.tellalio.android.argus.mealplans.model

/**
 * One answer pattern of a plan: every answered question in it must match for the plan to be
 * chosen.
 */
data class ScoreKey(val answers: List<AnsweredQuestion>)
