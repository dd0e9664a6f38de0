/*
 * Weight list item whose value reads the check-in's value as a Double each time it is accessed.
 */
package com.tellalio.android.argus.addmulticheckin.ui

import com.tellalio.android.argus.api.model.ICheckIn

class WeightItem (
    checkIn: ICheckIn,
    showIcon: Boolean = false,
    val formattedText: CharSequence?
) : CheckInItem(CheckInItemViewType.WEIGHT_ITEM, checkIn, showIcon) {
    val value: Double
        get() = checkIn.getValue().toDouble()
}
