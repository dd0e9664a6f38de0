/*
 * Holds a meal tag that Jackson reads from JSON, with the "private" key mapped to privateNumber,
 * and exposes it through MealTag.
 */
package com.tellalio.android.argus.mealplans

import com.tellalio.android.argus.utils.TextUtils
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Locale

/** An implementation class for MealTag that will be parsed from model json files  */
class MealTagJson : MealTag {

    @JvmField
    var name: String? = null
    var displayName: String? = null
    var mealIdentifier: String? = null

    @JvmField
    @JsonProperty("private")
    var privateNumber: Int = 0
    @JvmField
    var inverse: Int = 0

    override fun displayName(): String? {
        // An empty or null displayName falls back to name.
        return if (TextUtils.isEmpty(displayName)) {
            name
        } else displayName
    }

    override fun filterValue(): String {
        // Lowercases with the default locale; a null name throws NullPointerException here.
        return name!!.lowercase(Locale.getDefault())
    }

    override fun isInverted(): Boolean {
        // Any positive inverse counts as inverted; 0 or a negative value does not.
        return inverse > 0
    }
}
