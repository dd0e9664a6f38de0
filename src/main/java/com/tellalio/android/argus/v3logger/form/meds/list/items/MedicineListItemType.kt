/*
 * Integer codes for the kinds of row; the annotation marks Int values that are meant to hold one
 * of them.
 */
package com.tellalio.android.argus.v3logger.form.meds.list.items

@Retention(AnnotationRetention.RUNTIME)
annotation class MedicineListItemType {
    companion object {
        const val STANDARD = 0
        const val CREATE_NEW = 1
        const val ADD_SELECTED = 2
    }
}
