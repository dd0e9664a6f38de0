/*
 * Builds a diabetes data item that also carries a list of sub items and forwards the other
 * arguments to the parent, passing url before timestamp, with isCompleted defaulting to false.
 */
package com.tellalio.android.argus.diabetesCalendar.model

class ExpandableDiabetesDataItem(
    id: String,
    type: DiabetesDataItemType,
    subType: DiabetesDataItemSubType,
    category: DiabetesDataItemCategory,
    title: String,
    subTitle: String?,
    icon: String?,
    iconColor: Int?,
    progress: Float?,
    isCompleted: Boolean = false,
    timestamp: Long,
    url: String?,
    enabled: Boolean,
    val subItems: List<SubItem>,
) : DiabetesDataItem(
    id, type, subType, category, title, subTitle, icon, iconColor, progress, isCompleted, url, timestamp, enabled
)
