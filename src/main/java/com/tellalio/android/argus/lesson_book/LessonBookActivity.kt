/*
 * Fullscreen screen that shows LessonBookFragment inside the activity_lesson_book layout, with a
 * toolbar back arrow that closes it; start() opens it with no extras.
 */
package com.tellalio.android.argus.lesson_book

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.diabetesCalendar.LessonBookFragment
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView

class LessonBookActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_lesson_book)


        push(LessonBookFragment.newInstance())

        initBackArrow()
    }

    private fun initBackArrow() {
        // The arrow glyph is looked up in MaterialDesignIconMap under "arrow_left" and shown as
        // text; tapping it finishes the activity.
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setOnClickListener { finish() }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super, so the activity closes with no transition animation.
        overridePendingTransition(0, 0)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LessonBookActivity::class.java))
        }
    }
}
