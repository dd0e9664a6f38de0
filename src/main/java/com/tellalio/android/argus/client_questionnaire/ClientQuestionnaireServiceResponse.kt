/*
 * Result of a questionnaire save: a success flag and a reason text.
 */
package com.tellalio.android.argus.client_questionnaire

data class ClientQuestionnaireServiceResponse(val success: Boolean, val reason: String?)
