/*
 * Declares the questionnaire operations as RxJava Singles: saving a profile's answers with a
 * success flag and a reason, listing health-record questionnaires, and fetching the questionnaire
 * model.
 */
package com.tellalio.android.argus.client_questionnaire

import com.tellalio.android.argus.api.model.ClientQuestionnaireModel
import com.tellalio.android.argus.api.model.HealthRecordsClientQuestionnaire
import com.tellalio.android.argus.api.model.UserProfile
import io.reactivex.Single

interface ClientQuestionnaireService {

    fun postPutClientQuestionnaire(
        userprofile: UserProfile,
        responseData: Map<String, Any>
    ): Single<ClientQuestionnaireServiceResponse>
    abstract fun getHealthRecordsClientQuestionnaires(): Single<List<HealthRecordsClientQuestionnaire>>
    fun getClientQuestionnaire(): Single<ClientQuestionnaireModel>
}
