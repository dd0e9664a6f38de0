/*
 * Serializable pair of an enabled flag, false by default, and an optional title.
 */
package com.tellalio.android.argus.utils.azb_models

import java.io.Serializable

class ProviderCodeData : Serializable {

    var enabled: Boolean = false
    var cellTitle: String? = null
}
