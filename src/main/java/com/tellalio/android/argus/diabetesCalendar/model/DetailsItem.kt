/*
 * A sub item that also carries a title and a numeric value shown against a maximum value.
 */
package com.tellalio.android.argus.diabetesCalendar.model

class DetailsItem(
    id: String,
    type: DiabetesDataItemType,
    subType: DiabetesDataItemSubType,
    val title:String,
    val value: Double,
    val maxValue: Double,
    iconColor: Int?,
    isCompleted:Boolean,
    progress:Float?,
    timestamp: Long)
    :SubItem(id, type, subType, iconColor, isCompleted, progress, timestamp = timestamp)
{


}
