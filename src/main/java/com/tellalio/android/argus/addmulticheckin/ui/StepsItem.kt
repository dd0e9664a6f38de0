/*
 * Row for a steps check-in whose value reads straight from the wrapped check-in.
 */
package com.tellalio.android.argus.addmulticheckin.ui

import com.tellalio.android.argus.api.model.ICheckIn

class StepsItem(
        checkIn: ICheckIn,
        showIcon: Boolean = false
) : CheckInItem(CheckInItemViewType.STEPS_ITEM, checkIn, showIcon) {

    val value: Double
        get() = checkIn.value
}
