/*
 * Factory contract that turns a Context into an ExerciseAPI implementation.
 */
package com.tellalio.android.argus.multimodule

import android.content.Context

interface ExerciseAPIProvider {
    fun provide(context: Context): ExerciseAPI
}
