/*
 * Groups the medicine entries logged together under one social model. It parcels them as a typed
 * list followed by that social model, which is the order the parcel constructor reads them back.
 */
package com.tellalio.android.argus.v3logger

import android.os.Parcel
import android.os.Parcelable

class MedicinesListModel(
    val medicines: MutableList<MedicineModel> = mutableListOf(),
    override var socialModel: SocialModel = SocialModel()
) : CategoryListModel(), Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(MedicineModel)!!,
        parcel.readParcelable(SocialModel::class.java.classLoader)!!
    ) {
    }

    fun removeMedicineById(id: String) {
        // Drops every entry with that medicine id, so duplicates all go; an unknown id leaves the
        // list unchanged.
        medicines.removeAll { item -> item.medicine.id == id }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(medicines)
        parcel.writeParcelable(socialModel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MedicinesListModel> {
        override fun createFromParcel(parcel: Parcel): MedicinesListModel {
            return MedicinesListModel(parcel)
        }

        override fun newArray(size: Int): Array<MedicinesListModel?> {
            return arrayOfNulls(size)
        }
    }
}
