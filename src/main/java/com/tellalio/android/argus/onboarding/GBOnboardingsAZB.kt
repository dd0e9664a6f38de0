/*
 * Reads the onboarding questionnaire from the app settings map and turns it into an
 * OnboardingsQuestionnaireModel. It returns null when the settings, the questionnaire entry or its
 * "value" are absent.
 */
package com.tellalio.android.argus.onboarding

import com.tellalio.android.argus.utils.AZB
import com.google.gson.Gson
import org.json.JSONObject

class GBOnboardingsAZB : AZB() {
    companion object {
        private const val KEY_ONBOARDING_QUESTIONNAIRE = "onboarding_questionnaire"

        fun getGlucoseOnboardingsQuestionnaire(): OnboardingsQuestionnaireModel? {
            val map =
                getAPPSettings() ?: return null
            if (map.containsKey(KEY_ONBOARDING_QUESTIONNAIRE)) {
                if (map.containsKey(KEY_ONBOARDING_QUESTIONNAIRE)) {
                    val jsonMap = map[KEY_ONBOARDING_QUESTIONNAIRE] as HashMap<*, *>
                    if (jsonMap.containsKey("value")) {
                        // The nested map is rebuilt as JSON text so Gson can bind it to the
                        // model's fields.
                        val gBDSetting =
                            JSONObject(
                                jsonMap["value"] as HashMap<String,
                                        Any>?
                            )
                        return Gson().fromJson(
                            gBDSetting.toString(),
                            OnboardingsQuestionnaireModel::class.java
                        )
                    }
                }
            }
            return null
        }
    }
}
