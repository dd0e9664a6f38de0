/*
 * Declares the diabetes plan data contract: a per-day map of logged items kept on the device, plus
 * reads and starts of a user curriculum delivered as RxJava Singles.
 */
package com.tellalio.android.argus.diabetesCalendar.repository

import android.content.Context

import com.tellalio.android.argus.diabetesCalendar.model.UserCurriculumModel

import io.reactivex.Single

import java.util.Date
import java.util.HashMap

interface GlucosePlanService {

    fun saveLoggedItemsForToday(context: Context,items: HashMap<String, Any>)

    fun getLoggedItemsForToday(context: Context): HashMap<String, Any>

    fun getUserCurriculum(
        userId: String
    ): Single<UserCurriculumModel>

    fun startUserCurriculum(
        startdate: Date,
        type: String
    ): Single<UserCurriculumModel>

}
