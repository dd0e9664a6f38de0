/*
 * Row for one medicine that tracks whether it is selected, whether its dosage needs updating, and
 * tutorial focus for both the row and its dots menu.
 */
package com.tellalio.android.argus.v3logger.form.meds.list.items

import com.tellalio.android.argus.medicines.model.Medicine

import io.reactivex.subjects.PublishSubject

class StandardMedicineListItem(val medicine : Medicine) : MedicineListItem(MedicineListItemType.STANDARD) {

    val selectedObservable: PublishSubject<StandardMedicineListItem> = PublishSubject.create()

    /**
     * Emits this item on selectedObservable only when the value actually changes, so setting true
     * twice emits once.
     */
    var selected: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                selectedObservable.onNext(this)
            } else {
                field = value
            }
        }

    var needDosageUpdate: Boolean = false
    var dotsTutorialFocus: TutorialFocus = TutorialFocus.NORMAL
        set(value) {
            field = value
        }

    /**
     * True if either the row focus or the dots focus is anything but NORMAL.
     */
    override fun hasTutorialFocus(): Boolean {
        return super.hasTutorialFocus() || dotsTutorialFocus != TutorialFocus.NORMAL
    }
}
