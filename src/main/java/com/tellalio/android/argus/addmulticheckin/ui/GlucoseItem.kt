/*
 * Row for a glucose check-in that carries formatted text and an icon name, and exposes the
 * check-in's value and subtype.
 */
package com.tellalio.android.argus.addmulticheckin.ui

import com.tellalio.android.argus.api.model.ICheckIn

class GlucoseItem(
    checkIn: ICheckIn,
    showIcon: Boolean = false,
    val formattedText: CharSequence?,
    val icon: String
) : CheckInItem(CheckInItemViewType.GLUCOSE_ITEM, checkIn, showIcon) {

    val value: Double
        get() = checkIn.value

    val subtype: String?
        get() = checkIn.subtype
}
