/*
 * Turns an exercise's stored time-code text into an ordered list of video segments. read picks the
 * WHT or ASN time code and cleanInput wraps it into one JSON object. The shared Jackson mapper
 * parses it into ExerciseVideoJson, and readDuration turns the start and loop ranges into
 * millisecond pairs. The list holds an optional start segment followed by one loop segment.
 */
package com.tellalio.android.argus.new_workoutplayer.usecase

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.new_workoutplayer.VideoSegment
import com.tellalio.android.argus.utils.ObjectMapperProvider
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.IOException

class ReadPlaybackUseCaseImpl : ReadPlaybackUseCase {
    @Throws(IOException::class)
    override fun read(exercise: Exercise): List<VideoSegment> {
        val segments = ArrayList<VideoSegment>()
        val inputUnformatted = selectInputFromExercise(exercise)

        // A null time code is passed on as null without cleaning.
        val input = if (inputUnformatted != null) {
            cleanInput(inputUnformatted)
        } else null

        val data = readJsonInput(input)

        // A start value of NA skips the lead-in segment, so the list then holds only the loop
        // segment. The start segment gets false as its third argument and the loop segment gets
        // true.
        if (data?.data?.start != "NA") {
            val startDurations = readDuration(data?.data?.start!!)
            val startSegment = VideoSegment(startDurations.first, startDurations.second, false, startDurations.second - startDurations.first)
            segments.add(startSegment)
        }

        // The loop key is required; if it is missing, the !! operator throws a
        // NullPointerException.
        val endDurations = readDuration(data?.data?.loop!!)
        val endSegment = VideoSegment(endDurations.first, endDurations.second, true, endDurations.second - endDurations.first)

        segments.add(endSegment)

        return segments
    }

    private fun selectInputFromExercise(exercise: Exercise): String? {

        // WHT takes precedence when both flags are set; with neither set, the plain Exception
        // below aborts read.
        return if (exercise.isWht) {
            exercise.whtTimeCode
        } else {
            if (exercise.isAsn) {
                exercise.asnTimeCode
            } else {
                throw Exception("ASN nor WHT time code not found in exercise with id: ${exercise.id}")
            }
        }
    }

    /**
     * Changes input string to look like valid json file
     * from:
     * exercise_video_json
     * {
     *   "start": "NA",
     *   "loop": "00:00-00:03",
     *   "end": "NA"
     * }
     *
     * to:
     * {
     * "exercise_video_json":
     * {
     *   "start": "NA",
     *   "loop": "00:00-00:03",
     *   "end": "NA"
     * }
     * }
     */
    private fun cleanInput(inputUnformatted: String): String {
        // Turns the bare label, with or without a colon after it, into a key and adds a closing
        // brace so the text parses as one JSON object. Every occurrence of the label is replaced.
        var input = inputUnformatted.replace(Regex("exercise_video_json:?"), "{\"exercise_video_json\":")
        return input.plus("}")
    }

    /**
     * input in seconds:hundredths-seconds:hundredths format, result in milliseconds
     */
    private fun readDuration(start: String): Pair<Long, Long> {
        // Example: "01:50-02:25" splits into "01:50" and "02:25", giving 1*1000+50*10 = 1500 and
        // 2250, so the segment length is 750. A string without exactly one hyphen throws, a side
        // without exactly one colon counts as 0, and non-numeric parts make toLong throw
        // NumberFormatException.
        val parts = start.split("-")
        if (parts.size != 2) throw RuntimeException("Failed to read Duration")

        val startValues = parts[0].split(":")
        val endValues = parts[1].split(":")

        val startValue = if (startValues.size == 2)
            startValues[0].toLong() * 1000 + startValues[1].toLong() * 10
        else 0L

        val endValue = if (endValues.size == 2) endValues[0].toLong() * 1000 + endValues[1].toLong() * 10
        else 0L

        return Pair(startValue, endValue)
    }


    @Throws(IOException::class)
    private fun readJsonInput(input: String?): ExerciseVideoJson? {
        // readTree followed by treeToValue binds the exercise_video_json key to data through the
        // JsonProperty annotations on ExerciseVideoJson.
        val objectMapper = ObjectMapperProvider.getSharedJsonInstance()
        val tree = objectMapper.readTree(input)
        return objectMapper.treeToValue(tree, ExerciseVideoJson::class.java)
    }

    class ExerciseVideoJson(
        @param:JsonProperty("exercise_video_json")
        @field:JsonProperty("exercise_video_json")
        var data: VideoJson? = null)

    /**
     * Each field holds a range string such as 00:00-00:03 or the literal NA.
     */
    class VideoJson(
        var start: String? = null,
        var loop: String? = null,
        var end: String? = null)
}
