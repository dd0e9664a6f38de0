/*
 * A calendar data item that adds a category, text, icon and enabled flag on top of
 * BaseDiabetesDataItem, with completion defaulting to false. The companion filters lists by
 * category.
 */
package com.tellalio.android.argus.diabetesCalendar.model

import java.util.Date

/*
    Data item of the diabetes goals calendar, grouped by category.
    Title describes the item, SubTitle could describe its progress.
 */

open class DiabetesDataItem(id:String,
                              type: DiabetesDataItemType,
                              subType: DiabetesDataItemSubType,
                              var category: DiabetesDataItemCategory,
                              var title:String,
                              var subTitle:String?,
                              // path or url for icon image
                              var icon: String?,
                              iconColor:Int?,
                              progress:Float?,
                              isCompleted: Boolean = false,
                              url: String?,
                              timestamp: Long?,
                              val enabled:Boolean)
    : BaseDiabetesDataItem(id, type, subType, progress, isCompleted, iconColor, url, timestamp) {

    /**
     * The date part is added only when timestamp is set; Date.toString renders it in the default
     * time zone.
     */
    override fun toString(): String {
        val strProgress = progress
        return timestamp?.let {
            "DiabetesDataItem(title='$title', subTitle='$subTitle', progress='${strProgress}', date='${Date(it)}')"
        } ?: "DiabetesDataItem(title='$title', subTitle='$subTitle', progress='$strProgress')"
    }

    companion object {
        /**
         * Returns a new list in the original order, or an empty list if no item has that category.
         */
        fun getByCategory(items: List<DiabetesDataItem>, category: DiabetesDataItemCategory) = items.filter{ it.category == category }
    }

}
