/*
 * Row for a blood pressure check-in that carries preformatted display text and is tagged
 * BLOOD_PRESSURE_ITEM.
 */
package com.tellalio.android.argus.addmulticheckin.ui

import com.tellalio.android.argus.api.model.ICheckIn

class BloodPressureItem(
        checkIn: ICheckIn,
        showIcon: Boolean = false,
        val formattedText: String?
) : CheckInItem(CheckInItemViewType.BLOOD_PRESSURE_ITEM, checkIn, showIcon)
