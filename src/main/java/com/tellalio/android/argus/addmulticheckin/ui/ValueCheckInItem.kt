/*
 * Value check-in list item carrying an icon, its color, formatted text and title beside its
 * check-in.
 */
package com.tellalio.android.argus.addmulticheckin.ui

import com.tellalio.android.argus.api.model.ICheckIn

class ValueCheckInItem(
    checkIn: ICheckIn,
    showIcon: Boolean = false,
    val icon: String?,
    val iconColor: Int,
    val formattedText: String?,
    val title: String?
) : CheckInItem(CheckInItemViewType.VALUE_CHECKIN_ITEM, checkIn, showIcon)
