/*
 * Reads the onboarding coaching survey from one endpoint, parsed either as a single
 * ClientQuestionnaireModel or as a list of HealthRecordsClientQuestionnaire; the caller picks the
 * shape by method.
 */
package com.tellalio.android.argus.api.apis

import com.tellalio.android.argus.api.model.ClientQuestionnaireModel
import com.tellalio.android.argus.api.model.HealthRecordsClientQuestionnaire

import io.reactivex.Single

import retrofit2.http.GET

interface ClientQuestionnaireApi {

    @GET("/v2/data/coaching_survey_onboarding")
    fun getClientQuestionnaire(): Single<ClientQuestionnaireModel>

    @GET("/v2/data/coaching_survey_onboarding")
    fun getHealthRecordsClientQuestionnaires(): Single<List<HealthRecordsClientQuestionnaire>>
}
