/*
 * Serializable tag holding a display name, a server type and a checked flag, all nullable.
 */
package com.tellalio.android.argus.glucose.dataclass

import java.io.Serializable

data class GBTags(
    var displayName: String?= null,
    var serverType: String?= null,
    var isChecked: Boolean?= null
):Serializable
