/*
 * Fetches one scheduled workout plan by id with a GET on the same path used for creating
 * schedules, and maps the reply into WorkoutPlanDataJson.
 */
package com.tellalio.android.argus.workout_plans_v2.api

import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutPlanDataJson

class WorkoutPlanScheduleRequest(var session: Session?, var scheduleId: String) : MappedResponseRequest<WorkoutPlanDataJson>("GET", session) {
    override fun getEncodedPath(): String {
        // The id is placed in the path before the whole path goes through formatURLEncoded. For
        // example, id "abc" gives "/v2/data/scheduled_workouts/abc".
        return AbstractAPIRequest.formatURLEncoded(String.format("/v2/data/scheduled_workouts/%s", scheduleId))
    }

    override fun getResponseType(): Class<WorkoutPlanDataJson> {
        return WorkoutPlanDataJson::class.java
    }
}
