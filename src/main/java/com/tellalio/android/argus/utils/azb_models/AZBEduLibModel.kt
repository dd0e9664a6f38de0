/*
 * Holds optional education-library URLs; isEnabled treats a null flag as false.
 */
package com.tellalio.android.argus.utils.azb_models

data class AZBEduLibModel(
    private val enabled: Boolean?,
    val coursesUrl: String?,
    val categoriesUrl: String?,
    val articlesUrl: String?,
    val authorsUrl: String?,
    val tagsUrl: String?
) {
    fun isEnabled ()  = enabled == true
}
