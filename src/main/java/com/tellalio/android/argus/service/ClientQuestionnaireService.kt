/*
 * Contract for saving the client questionnaire from a UserProfile and reading questionnaires back,
 * each returned as an RxJava Single that emits one result or an error.
 */
package com.tellalio.android.argus.service

import com.tellalio.android.argus.api.model.ClientQuestionnaireModel
import com.tellalio.android.argus.api.model.HealthRecordsClientQuestionnaire
import com.tellalio.android.argus.api.model.UserProfile
import io.reactivex.Single

interface ClientQuestionnaireService {
    fun postPutClientQuestionnaire(
        userprofile: UserProfile,
        responseData: Map<String, Any>
    ): Single<ClientQuestionnaireServiceResponse>
    fun getHealthRecordsClientQuestionnaires(): Single<List<HealthRecordsClientQuestionnaire>>
    fun getClientQuestionnaire(): Single<ClientQuestionnaireModel>
}
