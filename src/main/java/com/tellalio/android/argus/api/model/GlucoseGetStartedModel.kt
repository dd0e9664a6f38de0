/*
 * Holds a title and description pair as an immutable value.
 */
package com.tellalio.android.argus.api.model

data class GlucoseGetStartedModel(val title: String, val description: String)
