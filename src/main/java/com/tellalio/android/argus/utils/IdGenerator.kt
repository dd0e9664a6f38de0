/*
 * Issues random UUID strings as identifiers, in 36-character canonical form.
 */
package com.tellalio.android.argus.utils

import java.util.UUID

object IdGenerator {

    fun newId(): String {
        return UUID.randomUUID().toString()
    }
}
