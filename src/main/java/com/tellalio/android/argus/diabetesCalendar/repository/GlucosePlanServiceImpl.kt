/*
 * Implements the plan contract in two ways. The day's logged items go through Gson as a JSON
 * string in the private "GB_Preferences" file. The curriculum calls wrap the callback-based API
 * singleton in Single.create, fix the preset id "diabetes_type2-1", and map the success and
 * failure callbacks onto the emitter. No state is held between calls, so saving and reading only
 * need to agree on the file name and key.
 */
package com.tellalio.android.argus.diabetesCalendar.repository

import android.content.Context

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.authentication.SessionProvider
import com.tellalio.android.argus.diabetesCalendar.api.CreateUserCurriculumRequest
import com.tellalio.android.argus.diabetesCalendar.api.UserCurriculumRequest
import com.tellalio.android.argus.diabetesCalendar.model.UserCurriculumModel
import com.tellalio.android.argus.preferences.IHRPreferences
import com.tellalio.android.argus.preferences.IHRPreferencesImpl
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.Single

import java.util.Date
import java.util.HashMap

class GlucosePlanServiceImpl : GlucosePlanService {

    /**
     * Overwrites the whole stored map; apply() writes asynchronously, so returning does not mean
     * the data is on disk yet.
     */
    override fun saveLoggedItemsForToday(context: Context, items: HashMap<String, Any>) {
        val preferences = context.getSharedPreferences("IHR_Preferences", Context.MODE_PRIVATE)
        val gbPreferences = context.getSharedPreferences("GB_Preferences", Context.MODE_PRIVATE)

        val object1: String = Gson().toJson(items)
        gbPreferences.edit().putString("gb_plan_completed_items_today", object1).apply()
    }

    override fun getLoggedItemsForToday(context: Context): HashMap<String, Any> {
        val preferences: IHRPreferences = IHRPreferencesImpl()
        val gbPreferences = context.getSharedPreferences("GB_Preferences", Context.MODE_PRIVATE)
        // The "{}" default makes a day with nothing saved come back as an empty map rather than
        // failing to parse.
        val todayData = gbPreferences.getString("gb_plan_completed_items_today", "{}")
        // The token asks for String values, so a number saved as 3 is read back as the string "3"
        // rather than with its original class.
        val type = object : TypeToken<HashMap<String, String>>() {
        }.type
        return Gson().fromJson<Any>(todayData, type) as HashMap<String, Any>
    }

    override fun getUserCurriculum(
        userId: String
    ): Single<UserCurriculumModel> {
        // Single.create defers the work, so each subscription builds a fresh session value and
        // request and starts its own API call.
        return Single.create<UserCurriculumModel> { emitter ->
            val sessionProvider = SessionProvider()
            val presetId = "diabetes_type2-1"
            val curriculumRequest = UserCurriculumRequest(
                sessionProvider.provide(),
                presetId, userId
            )

            API.getInstance().asyncCallRequest<UserCurriculumModel>(
                curriculumRequest,
                object : API.OnAPIAsyncResponse<UserCurriculumModel> {
                    override fun onAPIRequestFailure(
                        request: APIRequest<UserCurriculumModel>?,
                        exception: APIException?
                    ) {
                        emitter.onError(exception!!)
                    }

                    override fun onAPIRequestSuccess(
                        request: APIRequest<UserCurriculumModel>?,
                        response: UserCurriculumModel?
                    ) {
                        // A Single may not emit null, so an empty response becomes a default
                        // UserCurriculumModel instead.
                        emitter.onSuccess(response ?: UserCurriculumModel())
                    }
                }
            )

        }
    }

    /**
     * The second parameter is passed to the request as the user id, along with the start date and
     * the fixed preset id; unlike getUserCurriculum, no session value is built here.
     */
    override fun startUserCurriculum(
        startdate: Date,
        userId: String
    ): Single<UserCurriculumModel> {
        return Single.create<UserCurriculumModel> { emitter ->
            val presetId = "diabetes_type2-1"
            val curriculumRequest = CreateUserCurriculumRequest(
                userId,
                startdate,
                presetId
            )
            API.getInstance().asyncCallRequest(
                curriculumRequest,
                object : API.OnAPIAsyncResponse<UserCurriculumModel> {
                    override fun onAPIRequestSuccess(
                        request: APIRequest<UserCurriculumModel?>?,
                        response: UserCurriculumModel?
                    ) {
                        emitter.onSuccess(response ?: UserCurriculumModel())
                    }

                    override fun onAPIRequestFailure(
                        request: APIRequest<UserCurriculumModel?>?,
                        exception: APIException?
                    ) {
                        emitter.onError(exception!!)
                    }
                }
            )
        }
    }
}
