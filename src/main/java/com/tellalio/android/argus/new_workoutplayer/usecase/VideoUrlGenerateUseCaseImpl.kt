package com.tellalio.android.argus.new_workoutplayer.usecase

import android.net.Uri
import com.tellalio.android.argus.BuildConfig
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise

class VideoUrlGenerateUseCaseImpl : VideoUrlGenerateUseCase {
    override fun generateUrl(exercise: Exercise): String {
        val baseResolution = "1080p"

        val template = "${BuildConfig.WORKOUT_VIDEOS_URL}${baseResolution}/%s.mp4"

        // WHT exercises and exercises with neither flag use the bare name. Only non-WHT ASN
        // exercises get the "_ASN" suffix.
        val asnWht: String = if (exercise.isWht) "" else {
            if (exercise.isAsn) "_ASN" else ""
        }

        // Example: the name "squat" with ASN gives ".../1080p/squat_ASN.mp4". The name is encoded,
        // so "Bodyweight Squat" gives ".../Bodyweight%20Squat_ASN.mp4".
        return template.format(Uri.encode(exercise.name + asnWht))
    }
}
