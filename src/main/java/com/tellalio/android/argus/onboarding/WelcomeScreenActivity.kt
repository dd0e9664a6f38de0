/*
 * Shows a welcome screen with the logo glyph and a white bottom button. Tapping the button opens
 * DefineGoalActivity and finishes this screen, so back does not return here.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView

class WelcomeScreenActivity : BaseCommonActivity() {

    override fun onCreate(arg0: Bundle?) {
        super.onCreate(arg0)
        setContentView(R.layout.activity_welcome_screen)
        // The logo is text taken from ArgusIconMap's "argus_logo" entry and drawn by a custom-font
        // view, not an image.
        findViewById<CenteredCustomFontView>(R.id.argus_logo).text = ArgusIconMap.getInstance().get("argus_logo")
        UiUtils.changeDrawableBackground(findViewById<LinearLayout>(R.id.bottomlayout) as View, this, R.color.white)
        findViewById<LinearLayout>(R.id.bottomlayout).setOnClickListener {
            DefineGoalActivity.start(this)
            finish()
        }
    }

    companion object {

        /**
         * Start new instance of activity
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, WelcomeScreenActivity::class.java))
        }

    }
}
