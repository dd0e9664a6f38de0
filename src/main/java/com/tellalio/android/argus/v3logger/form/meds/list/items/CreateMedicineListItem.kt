/*
 * Row item for creating a medicine, whose id is always -1.
 */
package com.tellalio.android.argus.v3logger.form.meds.list.items

class CreateMedicineListItem : MedicineListItem(MedicineListItemType.CREATE_NEW) {

    override val id: Long
        get() = -1L

}
