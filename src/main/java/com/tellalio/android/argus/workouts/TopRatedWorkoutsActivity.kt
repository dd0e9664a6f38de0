/*
 * Hosts the TopRatedWorkouts fragment. It inflates the shared with-fragment layout, hides that
 * layout's main menu toolbar, titles the fragment, then places it in the container.
 */
package com.tellalio.android.argus.workouts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.tellalio.android.argus.core.R

class TopRatedWorkoutsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_with_fragment)
        val toolbar = findViewById<View>(R.id.main_menu_toolbar)
        toolbar.visibility = View.GONE
        val topRatedWorkouts = TopRatedWorkouts()
        // Set before the transaction so that the fragment's onViewCreated finds the title.
        topRatedWorkouts.value = "Top Rated Workouts"
        // commitAllowingStateLoss does not throw if state has already been saved, at the cost that
        // the replacement may be lost on restore.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.activity_with_fragment_container, topRatedWorkouts)
            .commitAllowingStateLoss()
    }

    companion object {
        fun start(context: Context) {
            val starter = Intent(context, TopRatedWorkoutsActivity::class.java)
            context.startActivity(starter)
        }
    }
}
