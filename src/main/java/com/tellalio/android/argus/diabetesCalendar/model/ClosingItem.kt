/*
 * A closing entry, fixed to CLOSING type with no subtype.
 */
package com.tellalio.android.argus.diabetesCalendar.model

class ClosingItem(
    id: String,
    iconColor: Int?,
    isCompleted: Boolean,
    progress: Float?,
    timestamp: Long
                 )
    : SubItem(
    id,
    DiabetesDataItemType.CLOSING,
    DiabetesDataItemSubType.NONE,
    iconColor,
    isCompleted,
    progress,
    timestamp = timestamp
             ) {
}
