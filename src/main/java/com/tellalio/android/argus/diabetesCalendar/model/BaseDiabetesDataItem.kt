package com.tellalio.android.argus.diabetesCalendar.model

import com.tellalio.android.argus.utils.datetime.DateUtils

/**
 * Equality and hash use only id, so items with the same id but different progress count as
 * duplicates in sets and maps.
 */
abstract class BaseDiabetesDataItem(val id:String,
                                           val type: DiabetesDataItemType,
                                           val subType: DiabetesDataItemSubType = DiabetesDataItemSubType.NONE,
                                           var progress:Float?,
                                           val isCompleted:Boolean,
                                           var iconColor:Int?,
                                           val url: String?,
                                           val timestamp: Long?) {


    /**
     * This will return timestamp with LocalTime set to 00:00
     */
    val timestampWithoutTime get() = timestamp?.let{DateUtils.resetTimeInDate(it)}

    /**
     * Return true if this is today item, should be base only on timestamp
     */
    fun isToday(): Boolean = timestamp?.let{DateUtils.isToday(timestamp)} ?: false

    /**
     * Return true if this item is complete, check isCompleted and progress
     */
    val isProgressComplete: Boolean get() = isCompleted || (progress?.let { progress!! >= 1f } ?: false)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Instances of different subclasses are never equal, even when their ids match.
        if (javaClass != other?.javaClass) return false

        other as BaseDiabetesDataItem

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
