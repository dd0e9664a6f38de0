/*
 * Open sub item that forwards its fields to the base data item in that parent's argument order;
 * url defaults to null.
 */
package com.tellalio.android.argus.diabetesCalendar.model

open class SubItem(
    id: String,
    type: DiabetesDataItemType,
    subType: DiabetesDataItemSubType,
    iconColor: Int?,
    isCompleted: Boolean,
    progress: Float?,
    url: String? = null,
    timestamp: Long
) : BaseDiabetesDataItem(id, type, subType, progress, isCompleted, iconColor, url, timestamp)
