/*
 * Narrow set of adapter operations needed to refresh one row and splice rows in or out.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.list

interface ListAdapterAccess<T> {
    fun indexOfItem(item: T): Int

    fun notifyItemChanged(index: Int)

    fun addItemsAfter(item: T, items: List<T>)

    fun removeItems(items: List<T>)
}
