/*
 * Result of a save: a success flag plus a short reason such as "Data Saved" or "Error".
 */
package com.tellalio.android.argus.service

data class ClientQuestionnaireServiceResponse(val success: Boolean, val reason: String?)
