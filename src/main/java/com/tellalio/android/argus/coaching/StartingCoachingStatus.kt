/*
 * Lists four starting coaching states, based on premium and questionnaire completion.
 */
package com.tellalio.android.argus.coaching

enum class StartingCoachingStatus {
    HAS_COACHING_PREMIUM_NO_QUESTIONNAIRE_COMPLETED,
    HAS_COACHING_PREMIUM_AND_QUESTIONNAIRE_COMPLETED,
    COACHING_UNAVAILABLE,
    NO_COACHING_PREMIUM
}
