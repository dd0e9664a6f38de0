package com.tellalio.android.argus.fitnessbuddy.common.collections

import java.util.ArrayList

import kotlin.Pair

object Collections {
    /**
     * One-to-one zip operation that provides nullable [Jay] for each [Kay] item.
     * It continues as long as the current list has elements
     * even when the one to zip has no more elements for pairs creation.
     */
    fun <Kay, Jay> zipWithNulls(list: List<Kay>, nullables: List<Jay>?): List<Pair<Kay, Jay?>> {
        val pairs: ArrayList<Pair<Kay, Jay?>> = arrayListOf()
        val zipIterator = nullables?.iterator()
        list.forEach {
            // A null or exhausted list pairs the remaining items with null and extra items are
            // ignored, so the result always matches this list's size. For example, [a, b, c] with
            // [1] gives (a, 1), (b, null), (c, null).
            val zippingValue: Jay? = if (zipIterator?.hasNext() == true) {
                zipIterator.next()
            } else {
                null
            }
            pairs.add(Pair(it, zippingValue))
        }
        return pairs
    }
}
