/*
 * Prefetches every step's image through Picasso and reports through a Completable when all of them
 * have arrived. Each fetch callback flips its own slot in loadedStatus and then rechecks the whole
 * array. The first failure errors the subject instead.
 */
package com.tellalio.android.argus.fitnessbuddy.exercise_details.model

import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.workoutplan.data.programs.DataExerciseStep
import com.squareup.picasso.Callback
import io.reactivex.Completable
import io.reactivex.subjects.CompletableSubject

class WorkoutAnimationLoader(private val steps: List<DataExerciseStep>) {

    /**
     * Created once per loader, so a subscriber that arrives after load has finished still receives
     * the terminal event.
     */
    private val subject: CompletableSubject = CompletableSubject.create()
    private val loadedStatus = Array(steps.size) { false }

    fun load(): Completable {
        for ((index, item) in steps.withIndex()) {
            PicassoImageLoader.getInstance()
                .load("https://static.cdn.example/fb_app_images/fitness_img_v5.0/${item.imageName}")
                .fetch(object : Callback {
                    override fun onSuccess() {
                        loadedStatus[index] = true
                        checkIfFinished()
                    }
                    // A failed fetch leaves its flag false and errors the Completable.
                    override fun onError() {
                        // Guards against signalling a second terminal event when several fetches
                        // fail or the subject has already completed.
                        if (!subject.hasComplete() && !subject.hasThrowable()) {
                            subject.onError(IllegalStateException("Step image failed to load: ${item.imageName}"))
                        }
                    }
                })
        }

        return subject
    }

    private fun checkIfFinished() {
        for (isLoaded in loadedStatus) if (!isLoaded) return
        subject.onComplete()
    }
}
