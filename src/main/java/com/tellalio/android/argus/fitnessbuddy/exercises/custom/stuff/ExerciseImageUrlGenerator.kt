/*
 * Builds an exercise image URL by putting the given name, unescaped, into a fixed address.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff

object ExerciseImageUrlGenerator {
    fun buildImageUrl(exerciseName: String) =
        "https://static.app-images.example/fb_app_images/fitness_img_v5.0/$exerciseName-a.jpg"
}
