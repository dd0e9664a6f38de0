/*
 * Serializable pair of a title and a subtype key, both nullable and null by default.
 */
package com.tellalio.android.argus.glucose.dataclass

import java.io.Serializable

data class SubTypes(
    var title: String?= null,
    var subType: String?= null
):Serializable
