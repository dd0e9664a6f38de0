/*
 * Supplies an ExerciseAPI by building a new ArgusExercisesAPIImpl on every call.
 */
package com.tellalio.android.argus.multimodule

import android.content.Context

class ArgusExerciseApiProvider : ExerciseAPIProvider {

    override fun provide(context: Context): ExerciseAPI {
        return ArgusExercisesAPIImpl(context)
    }
}
