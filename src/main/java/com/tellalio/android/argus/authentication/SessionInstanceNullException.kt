package com.tellalio.android.argus.authentication

/**
 * If a proper session is not passed, we will cancel the premium status check.
 */
class SessionInstanceNullException(message: String) : RuntimeException(message)
