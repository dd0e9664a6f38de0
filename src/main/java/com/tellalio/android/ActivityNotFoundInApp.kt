/*
 * Throwable with an optional message; JvmOverloads also gives Java a no-argument constructor.
 */
package com.tellalio.android

class ActivityNotFoundInApp @JvmOverloads constructor(message: String? = null) : Throwable(message)
