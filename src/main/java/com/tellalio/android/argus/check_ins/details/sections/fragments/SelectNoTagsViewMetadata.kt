/*
 * Holds a single title string and makes it Parcelable, so it can be passed in a Bundle or Intent.
 * writeToParcel and the Parcel constructor handle the one field in the same order.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments

import android.os.Parcel
import android.os.Parcelable

data class SelectNoTagsViewMetadata(
    val title: String
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds a Parcelable's creator through a static field named CREATOR, so the companion
     * object carries that name.
     */
    companion object CREATOR : Parcelable.Creator<SelectNoTagsViewMetadata> {
        override fun createFromParcel(parcel: Parcel): SelectNoTagsViewMetadata {
            return SelectNoTagsViewMetadata(parcel)
        }

        override fun newArray(size: Int): Array<SelectNoTagsViewMetadata?> {
            return arrayOfNulls(size)
        }
    }
}
