/*
 * Holds a questionnaire as a map of string keys to arbitrary values.
 */
package com.tellalio.android.argus.api.model

import java.util.HashMap

data class HealthRecordsClientQuestionnaire(
    val map: HashMap<String, Any>
)
