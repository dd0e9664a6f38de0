/*
 * Fetches the weekly workout plan asset for one plan type with a GET, and maps the reply into
 * WeeklyWorkoutPlanDataJson.
 */
package com.tellalio.android.argus.workout_plans_v2.api

import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.workout_plans_v2.overview.model.WeeklyWorkoutPlanDataJson

class WorkoutPlanTypeRequest(var session: Session?, var type: String) : MappedResponseRequest<WeeklyWorkoutPlanDataJson>("GET", session) {
    override fun getEncodedPath(): String {
        // Unlike the other requests, this path has no leading slash. For example, type
        // "BuildMusclePlan" becomes "assets/fb/workout_plans_json/BuildMusclePlan.json".
        return AbstractAPIRequest.formatURLEncoded(String.format("assets/fb/workout_plans_json/%s.json", type))
    }

    override fun getResponseType(): Class<WeeklyWorkoutPlanDataJson> {
        return WeeklyWorkoutPlanDataJson::class.java
    }
}
