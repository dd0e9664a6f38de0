/*
 * Implements the repository by wrapping the callback-based API singleton in RxJava Singles. Each
 * method builds a request and passes an OnAPIAsyncResponse listener, then turns its success
 * callback into onSuccess and its failure callback into onError. Because Single.create runs its
 * block per subscriber, no request is sent until subscription, and every subscription sends a new
 * one and reads the session again. Null responses become empty defaults, so subscribers get a
 * value instead of a null.
 */
package com.tellalio.android.argus.workout_plans_v2.repository

import android.net.Uri

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.authentication.SessionProvider
import com.tellalio.android.argus.exercises.BuildConfig
import com.tellalio.android.argus.workout_plans_v2.api.CreateWorkoutPlanScheduleRequest
import com.tellalio.android.argus.workout_plans_v2.api.WorkoutPlanScheduleRequest
import com.tellalio.android.argus.workout_plans_v2.api.WorkoutPlanTypeRequest
import com.tellalio.android.argus.workout_plans_v2.overview.model.WeeklyWorkoutPlanDataJson
import com.tellalio.android.argus.workout_plans_v2.overview.model.WeeklyWorkoutPlanJson
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutPlanDataJson
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutPlanScheduleJson

import io.reactivex.Single

class WorkoutPlanV2RepositoryImplementation : WorkoutPlanV2Repository {
    override fun getPlanForType(type: String): Single<List<WeeklyWorkoutPlanJson>> {
        // Only this call passes an explicit base Uri, taken from
        // BuildConfig.API_WORKOUT_PLAN_BASE.
        return Single.create { emitter ->
            API.getInstance().asyncCallRequest(
                Uri.parse(BuildConfig.API_WORKOUT_PLAN_BASE),
                WorkoutPlanTypeRequest(SessionProvider().provide(), type),
                object : API.OnAPIAsyncResponse<WeeklyWorkoutPlanDataJson> {
                    override fun onAPIRequestSuccess(
                        request: APIRequest<WeeklyWorkoutPlanDataJson>?,
                        response: WeeklyWorkoutPlanDataJson?
                    ) {
                        // A null response or a null data list emits an empty list, so subscribers
                        // need no null checks.
                        emitter.onSuccess(response?.data ?: listOf())
                    }

                    override fun onAPIRequestFailure(
                        request: APIRequest<WeeklyWorkoutPlanDataJson>?,
                        exception: APIException?
                    ) {
                        // Forwards the API exception as the Single's error.
                        emitter.onError(exception!!)
                    }
                }
            )
        }
    }

    override fun getUserSchedule(ScheduleId: String): Single<WorkoutPlanScheduleJson> {
        return Single.create { emitter ->
            API.getInstance().asyncCallRequest(
                WorkoutPlanScheduleRequest(SessionProvider().provide(), ScheduleId),
                object : API.OnAPIAsyncResponse<WorkoutPlanDataJson> {
                    override fun onAPIRequestSuccess(
                        request: APIRequest<WorkoutPlanDataJson>?,
                        response: WorkoutPlanDataJson?
                    ) {
                        // Only the first schedule in data is emitted. For example, two entries
                        // yield the first one, while an empty or missing list yields a blank
                        // schedule with null id, remoteid and timestamp and an empty map.
                        emitter.onSuccess(response?.data?.firstOrNull() ?: WorkoutPlanScheduleJson())
                    }

                    override fun onAPIRequestFailure(
                        request: APIRequest<WorkoutPlanDataJson>?,
                        exception: APIException?
                    ) {
                        emitter.onError(exception!!)
                    }
                }
            )
        }
    }

    override fun createUserSchedule(schedule: WorkoutPlanScheduleJson): Single<WorkoutPlanScheduleJson> {
        return Single.create { emitter ->
            API.getInstance().asyncCallRequest(
                CreateWorkoutPlanScheduleRequest(schedule),
                object : API.OnAPIAsyncResponse<WorkoutPlanScheduleJson> {
                    override fun onAPIRequestSuccess(
                        request: APIRequest<WorkoutPlanScheduleJson>?,
                        response: WorkoutPlanScheduleJson?
                    ) {
                        // A null response emits a new blank schedule rather than the one that was
                        // sent.
                        emitter.onSuccess(response ?: WorkoutPlanScheduleJson())
                    }

                    override fun onAPIRequestFailure(
                        request: APIRequest<WorkoutPlanScheduleJson>?,
                        exception: APIException?
                    ) {
                        emitter.onError(exception!!)
                    }
                }
            )
        }
    }
}
