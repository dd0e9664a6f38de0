/*
 * Process-wide, insertion-ordered set of medicines, created lazily on first use. isInitialized
 * reports whether anything has created the set yet.
 */
package com.tellalio.android.argus.medicines

import com.tellalio.android.argus.medicines.model.Medicine

object MedicineCache {
    private var medicines: MutableSet<Medicine>? = null

    fun get(): Set<Medicine> {
        if (medicines == null) {
            initialize()
        }
        // Returns a copy, so callers cannot change the cache through the result.
        return medicines!!.toSet()
    }

    private fun initialize() {
        medicines = LinkedHashSet()
    }

    fun add(medicine: Medicine) {
        if (medicines == null) {
            initialize()
        }
        medicines?.add(medicine)
    }

    /**
     * Removing first matters because add on a set leaves an existing equal element in place.
     * Removing it swaps in the new instance, and the entry moves to the end of the order.
     */
    fun replace(medicine: Medicine) {
        if (medicines == null) {
            initialize()
        }
        medicines?.remove(medicine)
        medicines?.add(medicine)
    }

    fun set(medicines: List<Medicine>) {
        if (this.medicines == null) {
            initialize()
        }
        // Replaces the whole set with the list's contents, so duplicates in the list collapse into
        // one entry.
        this.medicines = medicines.toMutableSet()
    }

    fun clear() {
        medicines = LinkedHashSet()
    }

    val isInitialized: Boolean
        get() = medicines != null

    fun remove(it: Medicine?) {
        if (medicines == null) {
            initialize()
        }
        medicines?.remove(it)
    }

}
