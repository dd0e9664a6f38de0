/*
 * Builds and posts a user's workout plan schedule settings and maps the reply into
 * WorkoutPlanPostServerModel. initializeRequest assembles the body from TPUserSettings: it turns
 * stored millisecond strings into UTC ISO-8601 timestamps, weekday names into numbers and the
 * device time zone into an hour offset, then serializes everything as JSON. getHttpParameters puts
 * that JSON under the "json" key. The path and HTTP method come straight from the constructor.
 */
package com.tellalio.android.argus.api.request

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.WorkoutPlanPostServerModel
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.workoutplan.TPUserSettings
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Posts the user's workout plan schedule settings
 */

class WorkoutPlanPostServerRequest(
        /**
         * Encoded path
         */
        private val path: String, method: String?, private val dicSettings: TPUserSettings) : AbstractAPIRequest<WorkoutPlanPostServerModel>(method!!) {
    private fun initializeRequest(): String {


        val prog = dicSettings.prog
        val startDate = dicSettings.scheduleStartDate
        // A missing start date falls back to the current time, and the body is rebuilt on every
        // getHttpParameters call, so two calls can yield different start dates.
        var date = Date()
        if (startDate != null) {
            date = Date(startDate.toLong())
        }
        val strStartDate = DateUtils.getFormattedDateString(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC")
        val reminderTime = dicSettings.reminderTime
        // A missing reminder time falls back to epoch zero, which is sent as
        // 1970-01-01T00:00:00.000Z.
        var time = Date(0)
        if (reminderTime != null) {
            time = Date(reminderTime.toLong())
        }
        val strReminderTime = DateUtils.getFormattedDateString(time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC")
        val strActiveDays = dicSettings.scheduleDays

        // workoutDays, String must be split to list of integer
        val workoutDays = strActiveDays!!.split(",".toRegex()).toTypedArray()
        val arrDaysOfTheWeek: ArrayList<Int?> = arrayListOf()
        for (i in workoutDays) {
            if (i.contains("SUN")) {
                arrDaysOfTheWeek.add(0)
            } else if (i.contains("MON")) {
                arrDaysOfTheWeek.add(1)
            } else if (i.contains("TUE")) {
                arrDaysOfTheWeek.add(2)
            } else if (i.contains("WED")) {
                arrDaysOfTheWeek.add(3)
            } else if (i.contains("THU")) {
                arrDaysOfTheWeek.add(4)
            } else if (i.contains("FRI")) {
                arrDaysOfTheWeek.add(5)
            } else if (i.contains("SAT")) {
                arrDaysOfTheWeek.add(6)
            }
        }
        // The offset is divided by 3600.0 to get hours, so 19800 becomes 5.5, which the %g format
        // with its six significant digits renders as "5.50000".
        val tz = DateUtils.getTimeZoneSeconds(DateUtils.getTimeZoneValue(DateUtils.getLocalTimeZoneName()))
            .toInt() / 3600.0
        val strTimeZoneOffSet = String.format(Locale.US, "%g", tz)
        val dicLinkSettings = HashMap<String, Any>()
        dicLinkSettings["program_id"] = prog.programId
        // Formatting with %s turns a null goal or experience into the text "null" rather than
        // leaving the field out.
        dicLinkSettings["goal"] = String.format("%s", dicSettings.goal)
        dicLinkSettings["experience"] = String.format("%s", dicSettings.workoutExperience)
        dicLinkSettings["start_date"] = strStartDate
        dicLinkSettings["reminder_time"] = strReminderTime
        dicLinkSettings["workout_days"] = arrDaysOfTheWeek
        dicLinkSettings["timezone"] = DateUtils.getLocalTimeZoneName()
        dicLinkSettings["offset"] = strTimeZoneOffSet
        val objPost: ObjectMapper = ObjectMapper()
        var postJSONString: String? = "{}"
        // If serialization fails, the error is logged and the body stays as the empty object "{}".
        try {
            postJSONString = objPost.writeValueAsString(dicLinkSettings)
        } catch (e: JsonProcessingException) {
            Log.e(TAG, "Exception in POST REQUEST", e)
        }
        return postJSONString ?: "{}"
    }

    override fun getEncodedPath(): String {
        return path
    }

    override fun getHttpParameters(): Map<String, String> {
        val ret: MutableMap<String, String> = HashMap()

        ret["json"] = initializeRequest()
        return ret
    }

    @Throws(APIException::class)
    override fun parseResponse(response: InputStream): WorkoutPlanPostServerModel {
        try {
            val objMapper = getSharedObjectMapper()
            val node: JsonNode = objMapper.readTree(response)
            ensureNotErrorOrThrowException(node)
            return objMapper.treeToValue(node, WorkoutPlanPostServerModel::class.java)
        } catch (e: IOException) {
            throw APIException(e)
        }
    }

    companion object {
        private val TAG = WorkoutPlanPostServerRequest::class.java.simpleName
    }
}
