/*
 * Reads every row of a CheckInsCursor, in position order, into a linked list of new CheckIn
 * copies, skipping rows that yield no object, and closes the cursor even when reading throws.
 */
package com.tellalio.android.argus.check_ins

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn

import java.util.LinkedList

fun CheckInsCursor.readCheckIns(): LinkedList<CheckIn> {
    try {
        return LinkedList<CheckIn>().apply {
            ((0 until count).toSet()).forEach { position ->
                getObjectAtPosition(position)?.let {
                    add(CheckIn(
                            it.primaryValues, it.secondaryValues
                    ))
                }
            }
        }

    } finally {
        if (!isClosed) {
            close()
        }
    }
}
