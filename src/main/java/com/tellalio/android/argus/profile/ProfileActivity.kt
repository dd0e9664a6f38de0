/*
 * Shows the profile screen in full screen and opens it with `ProfileFragment`. The toolbar is set
 * up to show only a back arrow, which closes the activity. The activity also closes itself when a
 * child activity started with `REQUEST_EXIT` returns RESULT_OK.
 */
package com.tellalio.android.argus.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class ProfileActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_profile)
        push(ProfileFragment.newInstance())
        initBackArrow()
    }

    private fun initBackArrow() {
        findViewById<XMLTypefaceTextView>(R.id.donebtn).visibility = View.GONE
        // The arrow is drawn as a text glyph looked up by name in the icon map.
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).text = MaterialDesignIconMap.getInstance()["arrow_left"].toString()
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setOnClickListener {
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Turns off the exit animation for system back only; the toolbar arrow calls `finish()`
        // without this, so that path keeps the default transition.
        overridePendingTransition(0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code or result is ignored, and the activity stays open.
        if (requestCode == REQUEST_EXIT && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    companion object {
        const val REQUEST_EXIT = 1001

        /**
         * Launches with a plain intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ProfileActivity::class.java))
        }
    }
}
