/*
 * Row for an A1C check-in, tagged A1C_ITEM, that reads its value straight from the wrapped
 * check-in.
 */
package com.tellalio.android.argus.addmulticheckin.ui

import com.tellalio.android.argus.api.model.ICheckIn

class A1CItem(
        checkIn: ICheckIn,
        showIcon: Boolean = false
) : CheckInItem(CheckInItemViewType.A1C_ITEM, checkIn, showIcon) {

    val value: Double
        get() = checkIn.value
}
