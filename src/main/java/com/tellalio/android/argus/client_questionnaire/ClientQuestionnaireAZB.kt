/*
 * Reads the glucose questionnaire out of the app settings map. It turns the nested map under the
 * entry's "value" key into JSON with JSONObject, then parses that JSON into a
 * ClientQuestionnaireModel with Gson.
 */
package com.tellalio.android.argus.client_questionnaire

import com.tellalio.android.argus.api.model.ClientQuestionnaireModel
import com.tellalio.android.argus.utils.AZB
import com.google.gson.Gson
import org.json.JSONObject

class ClientQuestionnaireAZB : AZB() {

    companion object {
        private val KEY_GLUCOSE_QUESTIONNAIRE = "glucose_questionnaire"

        /**
         * Returns null when there are no settings, the key is absent, or the entry has no "value";
         * a key that is present but holds null throws at the !! check.
         */
        fun getGlucoseQuestionnaire(): ClientQuestionnaireModel? {
            val appSettings = AZB.getAPPSettings()
            if (appSettings == null) {
                return null
            } else if (appSettings.containsKey("glucose_questionnaire")) {
                val map = appSettings[KEY_GLUCOSE_QUESTIONNAIRE] as HashMap<*, *>?
                if (map!!.containsKey("value")) {
                    val jsonString = JSONObject(map["value"] as HashMap<*, *>).toString()
                    return Gson().fromJson(jsonString, ClientQuestionnaireModel::class.java)
                }
            }
            return null
        }
    }
}
