/*
 * Row for a medicine check-in that exposes the check-in's value and its "name" property.
 */
package com.tellalio.android.argus.addmulticheckin.ui

import com.tellalio.android.argus.api.model.ICheckIn

class MedicineItem(
        checkIn: ICheckIn,
        showIcon: Boolean = false,
        val formattedText: CharSequence?
) : CheckInItem(CheckInItemViewType.MEDICINE_ITEM, checkIn, showIcon) {

    val value: Double
        get() = checkIn.value

    /**
     * The name is read from the check-in's "name" property on every access.
     */
    val name: String
        get() = checkIn.getProperty("name").toString()
}
