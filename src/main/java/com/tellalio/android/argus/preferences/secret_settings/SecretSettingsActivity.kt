/*
 * Hosts SecretSettingsFragment in the activity_with_fragment layout, and hides that layout's
 * progress bar. Both the toolbar's back icon and its title text close the activity. onCreate sets
 * the layout first because every later step looks up views in it. start launches the screen from
 * the application context, so it sets FLAG_ACTIVITY_NEW_TASK, which Android requires when an
 * activity is started outside an activity context.
 */
package com.tellalio.android.argus.preferences.secret_settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.tellalio.android.argus.R
import com.tellalio.android.argus.secret_settings.SecretSettingsFragment
import com.tellalio.android.argus.utils.AppContextProvider
import kotlin.jvm.JvmStatic

/**
 * Activity to display [SecretSettingsFragment] with Toolbar.
 */
class SecretSettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the setup calls, since each of them calls findViewById on this layout.
        setContentView(R.layout.activity_with_fragment)
        addSecretSettingsFragment()
        setupToolbar()
        setupToolbarTextView()
        setupProgressBar()
    }

    private fun setupProgressBar() {
        val progressBar = findViewById<ProgressBar>(R.id.activity_with_fragment_progressbar)
        // GONE rather than INVISIBLE, so the bar takes no space in the layout.
        progressBar.visibility = View.GONE
    }

    private fun setupToolbarTextView() {
        val title = findViewById<TextView>(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview)
        title.text = getString(R.string.secret_settings_title)
        // Tapping the title closes the screen, the same as the navigation icon.
        title.setOnClickListener { finish() }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbar)
        // Registers the toolbar as the action bar before its navigation icon and listener are set.
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun addSecretSettingsFragment() {
        // Runs on every onCreate, so after recreation a new fragment instance replaces any
        // restored one. commitAllowingStateLoss does not throw if state was already saved, but the
        // transaction may then be lost.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.activity_with_fragment_container, SecretSettingsFragment.newInstance())
            .commitAllowingStateLoss()
    }

    companion object {
        /**
         * Starts the activity
         */
        @JvmStatic
        fun start() {
            val context: Context = AppContextProvider.getContext()
            val intent = Intent(context, SecretSettingsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
