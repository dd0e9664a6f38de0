/*
 * Hosts the recipes screen: it loads its layout and places a new RecipesFragment into the fragment
 * container as soon as it is created. Other screens open it through start. Once a fragment
 * attaches, a message posted to the main thread marks it user-visible if its view exists by then.
 */
package com.tellalio.android.argus.mealplans.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.mealplans.fragment.RecipesFragment

class MealPlansRecipeActivity : BaseCommonActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meal_plans_recipe)

    // This runs on every onCreate, including recreation, so a fresh RecipesFragment replaces any
    // fragment the manager restored.
    push(RecipesFragment.newInstance())
    }
    override fun onSaveInstanceState(stateBundle: Bundle) {
        // On Android N (API 24) and above the base class never saves state; only older versions
        // keep it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            super.onSaveInstanceState(stateBundle)
        }
    }
    private fun push(fragment: Fragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.activity_with_fragment_container, fragment)
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        // Allowing state loss lets the commit go through even after state has been saved; the
        // replacement may then be missing when the activity is restored.
        fragmentTransaction.commitAllowingStateLoss()
    }
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        // Posting waits until the current message finishes, which gives the fragment time to
        // create its view. If the view is still null by then, the hint is never set.
        Handler().post {
            if (fragment.view != null) {
                fragment.userVisibleHint = true
            }
        }
    }
    companion object {
        @JvmStatic
        fun start(context: Context) {
            val starter = Intent(context, MealPlansRecipeActivity::class.java)
            context.startActivity(starter)
        }
    }
}
