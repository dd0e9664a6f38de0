/*
 * Opens the tutorial as step one. It shows the tutorial layout full screen and swaps the bubble
 * text for users who already have check-ins. It then darkens two panels and shows the bubble that
 * leads to GBLogTutorialActivity.
 */
package com.tellalio.android.argus.tutorial

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.tellalio.android.argus.R
import com.tellalio.android.argus.tutorial.widget.TextBubbleWidget
import com.tellalio.android.argus.utils.UiUtils

class GBTutorialActivity : BaseTutorialActivity() {

    companion object {

        private const val PAGE_INDICATOR = "1/7"
        private val NEXT_ACTIVITY: String = GBLogTutorialActivity::class.java.name

        private const val HAS_CHECKIN_KEY_NAME = "HAS_CHECKIN"

        @JvmStatic
        fun start(context: Context, checkInsCount: Int) {
            val start = Intent(context, GBTutorialActivity::class.java)
            start.putExtra(
                HAS_CHECKIN_KEY_NAME,
                checkInsCount > 0
            )
            context.startActivity(start)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_gb_tutorial)

        val extras = intent.extras
        // Missing extras or a missing flag fall back to false, which keeps the bubble text from
        // the layout.
        if (extras != null && intent.getBooleanExtra(HAS_CHECKIN_KEY_NAME, false)) {
            val filterBubble = findViewById<TextBubbleWidget>(R.id.filterBubble)
            filterBubble.setBubbleText(getString(R.string.updated_how_you_log_items))
            filterBubble.setBubbleSubText(getString(R.string.tap_add_logs_to_get_started))
        }

        val darkenPanel = findViewById<FrameLayout>(R.id.darkenPanel)
        val darkenPanel1 = findViewById<FrameLayout>(R.id.darkenPanel1)

        showDarkenAnimation(darkenPanel, darkenPanel1)

        val filterBubble = findViewById<TextBubbleWidget>(R.id.filterBubble)
        showFilterBubble(filterBubble, PAGE_INDICATOR, NEXT_ACTIVITY)
    }
}
