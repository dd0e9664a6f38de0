/*
 * Holds the filter criteria as a serializable object, with every list left null until it is
 * assigned; TYPES_ALL is a shared string constant.
 */
package com.tellalio.android.argus.glucose

import com.tellalio.android.argus.glucose.dataclass.SubTypes
import java.io.Serializable

class FilterData : Serializable {
    var dateRangeMap: Map<String, DateRange>? = null
    var type: List<String>? = null
    var subtype: List<String?>? = null
    var isChecked: Boolean = false
    var tags: List<String>? = null
    var selectedCheckInSubTypes: ArrayList<SubTypes>? = null

    companion object {
        const val TYPES_ALL = "all_types"
    }
}
