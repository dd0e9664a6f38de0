/*
 * Row for a ketones check-in that carries only preformatted display text.
 */
package com.tellalio.android.argus.addmulticheckin.ui

import com.tellalio.android.argus.api.model.ICheckIn

class KetonesItem(
    checkIn: ICheckIn,
    showIcon: Boolean = false,
    val formattedText: String?
) : CheckInItem(CheckInItemViewType.KETONES_ITEM, checkIn, showIcon)
