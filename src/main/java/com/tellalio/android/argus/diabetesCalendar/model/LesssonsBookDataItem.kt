/*
 * Holds a week's curriculum lessons with a title, a progress fraction and completed and locked
 * flags.
 */
package com.tellalio.android.argus.diabetesCalendar.model

data class LesssonsBookDataItem(
    var listLessonModel: ArrayList<CurriculumLessonModel>,
    var week: Int,
    var title: String,
    var progress: Float?,
    var isCompleted: Boolean = false,
    var isLocked: Boolean = false,
) {
    val isProgressComplete: Boolean get() {
        return when {
            isCompleted -> true
            progress == 1F -> true
            else -> false
        }
    }

    /**
     * Turns the progress fraction into a rounded percent string, for example 0.456 gives "46";
     * progress must not be null.
     */
    fun percentageProgress(): String {
        return "${Math.round(progress!!*100)}"
    }
}
