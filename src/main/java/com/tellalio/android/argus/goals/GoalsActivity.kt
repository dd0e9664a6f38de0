/*
 * Hosts the goals list screen. onCreate places a new GoalsFragment in the shared container layout,
 * then sets up the toolbar with a back arrow, default text colors, a hidden progress bar and the
 * goals title.
 */
package com.tellalio.android.argus.goals

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.utils.ContextUtils

class GoalsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_with_fragment)

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.activity_with_fragment_container, GoalsFragment.newInstance())
        fragmentTransaction.commitAllowingStateLoss()

        val toolbar = this@GoalsActivity.findViewById<Toolbar>(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbar)
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)

        toolbar.setNavigationOnClickListener {
            // Back navigation runs only while the activity is not finishing.
            if (ContextUtils.isNotFinishing(this@GoalsActivity)) {
                this@GoalsActivity.onBackPressed()
            }
        }

        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(
                this@GoalsActivity, R.color.default_toolbar_font_color))

        // The shared toolbar layout includes a progress bar that this screen does not use, so it
        // is hidden.
        toolbar.findViewById<View>(R.id.activity_with_fragment_progressbar).visibility = View.INVISIBLE
        val title = toolbar.findViewById<TextView>(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview)
        title.text = getString(R.string.goals_toolbar_textview_text)
    }

    companion object {
        @JvmStatic fun start(context: Context) {
            val intent = Intent(context, GoalsActivity::class.java)
            // With SINGLE_TOP, a start while GoalsActivity is already on top reuses that instance
            // through onNewIntent instead of stacking a copy.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP

            context.startActivity(intent)
        }
    }

}
