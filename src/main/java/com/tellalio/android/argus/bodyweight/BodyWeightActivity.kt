/*
 * Hosts the body weight screen. start launches the activity, and onCreate turns on fullscreen,
 * inflates the layout and places a new WeightFragment in the fragment container.
 */
package com.tellalio.android.argus.bodyweight

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.UiUtils

import kotlin.jvm.JvmStatic

class BodyWeightActivity : AppCompatActivity() {
    companion object{
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, BodyWeightActivity::class.java))
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_bodyweight)
        // This runs on every creation, including recreation, so a fresh WeightFragment replaces
        // any fragment the manager restored.
        val fragment: Fragment = WeightFragment.newInstance()
        replaceFragment(fragment)
    }

    private fun replaceFragment(fragment: Fragment) {
        // replace removes whatever the container held. commitAllowingStateLoss still commits after
        // state is saved, but then the change can be lost.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment)
            .commitAllowingStateLoss()
    }
}
