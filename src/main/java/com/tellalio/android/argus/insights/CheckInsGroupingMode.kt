/*
 * Base for strategies that split check-ins into date-keyed groups, labelled by a GroupingType.
 */
package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.ICheckIn

abstract class CheckInsGroupingMode(val groupingType: GroupingType) {
  abstract fun group(checkIns: Collection<ICheckIn>): List<ItemsByDate<ICheckIn>>
}
