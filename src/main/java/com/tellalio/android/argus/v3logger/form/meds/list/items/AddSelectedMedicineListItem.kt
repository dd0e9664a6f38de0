/*
 * Row item for adding the selected medicines, with a visibility flag that starts false; the
 * companion extensions set that flag on every item in a list at once.
 */
package com.tellalio.android.argus.v3logger.form.meds.list.items

class AddSelectedMedicineListItem : MedicineListItem(MedicineListItemType.ADD_SELECTED) {

    companion object {
        fun List<AddSelectedMedicineListItem>.hideAll() = setVisibilityForAll(false)
        fun List<AddSelectedMedicineListItem>.showAll() = setVisibilityForAll(true)

        private fun List<AddSelectedMedicineListItem>.setVisibilityForAll(visible: Boolean) {
            forEach {
                it.visible = visible
            }
        }
    }

    var visible: Boolean = false

}
