/*
 * Stores per-goal flags that record whether an animation was already shown. They live in a shared
 * preferences file reached through a lazily created singleton.
 */
package com.tellalio.android.argus.goals

import android.content.Context
import android.content.SharedPreferences

import com.tellalio.android.argus.utils.AppContextProvider

class GoalsDatabase private constructor() {

    companion object {
        private var mInstance: GoalsDatabase? = null

        private const val ANIMATION_KEY_SUFFIX = "_animation"
        private const val PREF_NAME = "GoalsDatabase"
        @JvmStatic fun getInstance(): GoalsDatabase {
            if (mInstance == null) {
                mInstance = GoalsDatabase()
            }
            return mInstance!!
        }
    }

    private val sharedPreferences: SharedPreferences =
            AppContextProvider.getContext().getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS)

    /**
     * Returns false for keys that were never stored.
     */
    fun animationWasDisplayed(key: String): Boolean = sharedPreferences.getBoolean(buildAnimationKey(key), false)

    fun setAnimation(key: String, wasDisplayed: Boolean) {
        // apply() updates the in-memory value at once and writes it to disk in the background.
        sharedPreferences.edit().putBoolean(buildAnimationKey(key), wasDisplayed).apply()
    }

    /**
     * Example: key "steps" maps to "steps_animation".
     */
    private fun buildAnimationKey(key: String): String = key.plus(ANIMATION_KEY_SUFFIX)
}
