/*
 * Reports whether an account exists for an email and whether it has a password.
 */
package com.tellalio.android.argus.api.model

data class EmailExistsResponse(
        val exists: Boolean,
        val hasPassword: Boolean,
        val meta: Any
)
