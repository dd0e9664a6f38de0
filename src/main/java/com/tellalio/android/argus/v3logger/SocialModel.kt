/*
 * Carries the timestamp, tags, notes and image URL attached to a log entry, and parcels them in
 * field order.
 */
package com.tellalio.android.argus.v3logger

import android.os.Parcel
import android.os.Parcelable

data class SocialModel(
    var timestamp: Long = System.currentTimeMillis(),
    var tags: List<String>? = null,
    var notes: String? = null,
    var imageUrl: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(timestamp)
        parcel.writeStringList(tags)
        parcel.writeString(notes)
        parcel.writeString(imageUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SocialModel> {
        override fun createFromParcel(parcel: Parcel): SocialModel {
            return SocialModel(parcel)
        }

        override fun newArray(size: Int): Array<SocialModel?> {
            return arrayOfNulls(size)
        }
    }
}
