/*
 * Fullscreen screen that shows one week's curriculum lessons in WeekelyLessonsFragment, reusing
 * the lesson book layout. start() packs the lesson list and week number into the intent under the
 * same keys that onCreate reads back, so the two must change together. onCreate passes both values
 * to the fragment and titles the toolbar with the week.
 */
package com.tellalio.android.argus.lesson_book

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.diabetesCalendar.WeekelyLessonsFragment
import com.tellalio.android.argus.diabetesCalendar.model.CurriculumLessonModel
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class WeeklyLessonsActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_lesson_book)

        // Starts as an empty list, so the fragment still gets a list when the extra is absent. If
        // the key is present but holds no parcelable list, the !! throws.
        var lessons: ArrayList<CurriculumLessonModel> = ArrayList()
        if (intent.hasExtra("weeklyLessons")) {
            lessons = intent.getParcelableArrayListExtra<CurriculumLessonModel>("weeklyLessons")!!
        }
        // A missing week number defaults to 0, giving the title "Week 0"; a week number of 3 gives
        // "Week 3".
        val weekNumber = intent.getIntExtra("WeekNumber", 0)
        push(WeekelyLessonsFragment.newInstance(lessons, weekNumber))

        findViewById<XMLTypefaceTextView>(R.id.toolbar_text_view_title).text = "Week $weekNumber"

        initBackArrow()
    }

    private fun initBackArrow() {
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setOnClickListener { finish() }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Suppresses the transition animation when the screen closes via back.
        overridePendingTransition(0, 0)
    }

    companion object {
        fun start(context: Context, curriculumLessons: ArrayList<CurriculumLessonModel>, weekNumber: Int) {
            val intent = Intent(context, WeeklyLessonsActivity::class.java)
            intent.putParcelableArrayListExtra("weeklyLessons", curriculumLessons)
            intent.putExtra("WeekNumber", weekNumber)
            context.startActivity(intent)
        }
    }
}
