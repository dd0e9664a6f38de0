/*
 * Pairs one date with the check-ins a grouping mode put under it.
 */
package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.ICheckIn
import java.util.Date

data class ItemsByDate<T>(val date: Date, val checkIns: Collection<T>)
