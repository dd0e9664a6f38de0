/*
 * Base class for medicine list rows: each row carries a type code and, unless a subclass overrides
 * it, an id taken from one counter shared by all rows.
 */
package com.tellalio.android.argus.v3logger.form.meds.list.items

import java.util.concurrent.atomic.AtomicLong

abstract class MedicineListItem(@MedicineListItemType val type: Int) {

    companion object {
        val ID_COUNTER = AtomicLong(0)
    }

    /**
     * incrementAndGet runs before the value is read, so ids start at 1, and the atomic counter
     * gives each new row a distinct id.
     */
    open val id: Long = ID_COUNTER.incrementAndGet()
    var tutorialFocus: TutorialFocus = TutorialFocus.NORMAL
        set(value) {
            field = value
        }

    open fun hasTutorialFocus(): Boolean = tutorialFocus != TutorialFocus.NORMAL
}
