/*
 * A menu row holding a title, an icon resource id and an action code, made Parcelable so that a
 * list of rows fits in a Bundle.
 */
package com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu

import android.os.Parcel
import android.os.Parcelable

class MenuOptionListItem(val title: String, val img: Int, val action: Int): Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them (title, img, action); changing
     * one order without the other mismatches every field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(img)
        parcel.writeInt(action)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MenuOptionListItem> {
        override fun createFromParcel(parcel: Parcel): MenuOptionListItem {
            return MenuOptionListItem(parcel)
        }

        override fun newArray(size: Int): Array<MenuOptionListItem?> {
            return arrayOfNulls(size)
        }
    }
}
