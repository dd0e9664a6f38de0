/*
 * Holds raw payloads in order, and is the shape kept as JSON in storage.
 */
package com.tellalio.android.argus.rawHeartRateData

data class RawHeartRateDataList(val list: List<RawHeartRateData>) {
    constructor(rawHeartRateData: RawHeartRateData) : this(listOf(rawHeartRateData))
    constructor() : this(listOf())

    fun isNotEmpty(): Boolean = list.isNotEmpty()
}
