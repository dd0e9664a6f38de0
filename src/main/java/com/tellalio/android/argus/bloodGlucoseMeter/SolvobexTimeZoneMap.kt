/*
 * Rounds a UTC offset in minutes to the nearest entry in a fixed table of 40 GMT zone labels. Two
 * aligned lists are filled once, in order, when the object is first used: the zones themselves,
 * and the lowest offset that snaps to each zone. A lookup binary-searches the second list for the
 * band that holds the offset, then returns that band's zone label with the minutes left over. The
 * two lists must stay the same length, index-aligned and sorted ascending.
 */
package com.tellalio.android.argus.bloodGlucoseMeter

import android.util.Pair

import java.util.Collections

object SolvobexTimeZoneMap {
    /**
     * Zone offsets in minutes (hours * 60 plus minutes) paired with their GMT label, in ascending
     * order.
     */
    private val msOffsetList = ArrayList<Pair<Int, String>>()
    /**
     * msSortedOffsets[i] is the smallest offset that maps to msOffsetList[i], so offsets from one
     * entry up to just below the next all map to the same zone.
     */
    private val msSortedOffsets = ArrayList<Int>()

    init
    {
        msOffsetList.add(Pair.create<Int, String>(-12 * 60, "GMT-12:00"))
        msOffsetList.add(Pair.create<Int, String>(-11 * 60, "GMT-11:00"))
        msOffsetList.add(Pair.create<Int, String>(-10 * 60, "GMT-10:00"))
        msOffsetList.add(Pair.create<Int, String>(-9 * 60 + -30, "GMT-09:30"))
        msOffsetList.add(Pair.create<Int, String>(-9 * 60, "GMT-09:00"))
        msOffsetList.add(Pair.create<Int, String>(-8 * 60, "GMT-08:00"))
        msOffsetList.add(Pair.create<Int, String>(-7 * 60, "GMT-07:00"))
        msOffsetList.add(Pair.create<Int, String>(-6 * 60, "GMT-06:00"))
        msOffsetList.add(Pair.create<Int, String>(-5 * 60, "GMT-05:00"))
        msOffsetList.add(Pair.create<Int, String>(-4 * 60 + -30, "GMT-04:30"))
        msOffsetList.add(Pair.create<Int, String>(-4 * 60, "GMT-04:00"))
        msOffsetList.add(Pair.create<Int, String>(-3 * 60 + -30, "GMT-03:30"))
        msOffsetList.add(Pair.create<Int, String>(-3 * 60, "GMT-03:00"))
        msOffsetList.add(Pair.create<Int, String>(-2 * 60, "GMT-02:00"))
        msOffsetList.add(Pair.create<Int, String>(-1 * 60, "GMT-01:00"))
        msOffsetList.add(Pair.create<Int, String>(0, "GMT"))
        msOffsetList.add(Pair.create<Int, String>(1 * 60, "GMT+01:00"))
        msOffsetList.add(Pair.create<Int, String>(2 * 60, "GMT+02:00"))
        msOffsetList.add(Pair.create<Int, String>(3 * 60, "GMT+03:00"))
        msOffsetList.add(Pair.create<Int, String>(3 * 60 + 30, "GMT+03:30"))
        msOffsetList.add(Pair.create<Int, String>(4 * 60, "GMT+04:00"))
        msOffsetList.add(Pair.create<Int, String>(4 * 60 + 30, "GMT+04:30"))
        msOffsetList.add(Pair.create<Int, String>(5 * 60, "GMT+05:00"))
        msOffsetList.add(Pair.create<Int, String>(5 * 60 + 30, "GMT+05:30"))
        msOffsetList.add(Pair.create<Int, String>(5 * 60 + 45, "GMT+05:45"))
        msOffsetList.add(Pair.create<Int, String>(6 * 60, "GMT+06:00"))
        msOffsetList.add(Pair.create<Int, String>(6 * 60 + 30, "GMT+06:30"))
        msOffsetList.add(Pair.create<Int, String>(7 * 60, "GMT+07:00"))
        msOffsetList.add(Pair.create<Int, String>(8 * 60, "GMT+08:00"))
        msOffsetList.add(Pair.create<Int, String>(8 * 60 + 45, "GMT+08:45"))
        msOffsetList.add(Pair.create<Int, String>(9 * 60, "GMT+09:00"))
        msOffsetList.add(Pair.create<Int, String>(9 * 60 + 30, "GMT+09:30"))
        msOffsetList.add(Pair.create<Int, String>(10 * 60, "GMT+10:00"))
        msOffsetList.add(Pair.create<Int, String>(10 * 60 + 30, "GMT+10:30"))
        msOffsetList.add(Pair.create<Int, String>(11 * 60, "GMT+11:00"))
        msOffsetList.add(Pair.create<Int, String>(11 * 60 + 30, "GMT+11:30"))
        msOffsetList.add(Pair.create<Int, String>(12 * 60, "GMT+12:00"))
        msOffsetList.add(Pair.create<Int, String>(12 * 60 + 45, "GMT+12:45"))
        msOffsetList.add(Pair.create<Int, String>(13 * 60, "GMT+13:00"))
        msOffsetList.add(Pair.create<Int, String>(14 * 60, "GMT+14:00"))
        // Because this sentinel is the lowest possible Int, a missed search always has an
        // insertion point of at least 1, so the computed index is never negative.
        msSortedOffsets.add(Integer.MIN_VALUE)
        msSortedOffsets.add(-12 * 60 + 31)
        msSortedOffsets.add(-11 * 60 + 31)
        msSortedOffsets.add(-10 * 60 + 16)
        msSortedOffsets.add(-10 * 60 + 46)
        msSortedOffsets.add(-9 * 60 + 31)
        msSortedOffsets.add(-8 * 60 + 31)
        msSortedOffsets.add(-7 * 60 + 31)
        msSortedOffsets.add(-6 * 60 + 31)
        msSortedOffsets.add(-5 * 60 + 16)
        msSortedOffsets.add(-5 * 60 + 46)
        msSortedOffsets.add(-4 * 60 + 16)
        msSortedOffsets.add(-4 * 60 + 46)
        msSortedOffsets.add(-3 * 60 + 31)
        msSortedOffsets.add(-2 * 60 + 31)
        msSortedOffsets.add(-29)
        // For example, offsets 30 through 89 map to GMT+01:00, because 90 starts the GMT+02:00
        // band.
        msSortedOffsets.add(30)
        msSortedOffsets.add(90)
        msSortedOffsets.add(150)
        msSortedOffsets.add(195)
        msSortedOffsets.add(225)
        msSortedOffsets.add(255)
        msSortedOffsets.add(285)
        msSortedOffsets.add(315)
        msSortedOffsets.add(338)
        msSortedOffsets.add(353)
        msSortedOffsets.add(375)
        msSortedOffsets.add(405)
        msSortedOffsets.add(450)
        msSortedOffsets.add(518)
        msSortedOffsets.add(533)
        msSortedOffsets.add(555)
        msSortedOffsets.add(585)
        msSortedOffsets.add(615)
        msSortedOffsets.add(645)
        msSortedOffsets.add(675)
        msSortedOffsets.add(705)
        msSortedOffsets.add(758)
        msSortedOffsets.add(773)
        msSortedOffsets.add(810)
    }

    /**
     * Input is in minutes on the same scale as the table. An exact hit on a boundary returns that
     * boundary's zone directly. Offsets above 810 map to GMT+14:00, and offsets below -689 map to
     * GMT-12:00.
     */
    fun getTimeZoneId(offset: Int): Pair<Int, String> {
        var index: Int = Collections.binarySearch<Int>(msSortedOffsets, offset, null)
        // Not found: map the insertion point to the entry just below it
        if (index < 0)
            // binarySearch returns -(insertionPoint) - 1, so adding 2 gives -(insertionPoint - 1).
            // For an offset of -600, the insertion point is 3 (before -584), the search returns
            // -4, and the index is |-4 + 2| = 2, which is GMT-10:00.
            index = Math.abs(index + 2)
        // first holds the zone offset minus the input, meaning the minutes to add to the input to
        // reach the zone. For example, an offset of 30 gives (30, "GMT+01:00"), and -600 gives (0,
        // "GMT-10:00").
        return Pair.create<Int, String>(msOffsetList[index].first - offset, msOffsetList[index].second)
    }
}
