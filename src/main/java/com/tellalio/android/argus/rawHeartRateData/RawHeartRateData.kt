/*
 * Wraps a raw heart rate byte payload as a Parcelable value. Its equality, hash and text all
 * follow the bytes' contents rather than the array's identity.
 */
package com.tellalio.android.argus.rawHeartRateData

import android.os.Parcel
import android.os.Parcelable

data class RawHeartRateData(val data: ByteArray) : Parcelable {
    /**
     * The non-null assertion throws if the parcel yields a null array, so the parcel should come
     * from writeToParcel.
     */
    constructor(parcel: Parcel) : this(parcel.createByteArray()!!) {
    }

    constructor() : this(byteArrayOf())

    /**
     * Comparing contents lets list removal match a stored copy byte for byte, so two separate
     * arrays that both hold 1, 2 count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RawHeartRateData

        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        return data.contentHashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByteArray(data)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun isNotEmpty() : Boolean {
        return data.isNotEmpty()
    }

    override fun toString(): String {
        return data.contentToString()
    }

    companion object CREATOR : Parcelable.Creator<RawHeartRateData> {
        override fun createFromParcel(parcel: Parcel): RawHeartRateData {
            return RawHeartRateData(parcel)
        }

        override fun newArray(size: Int): Array<RawHeartRateData?> {
            return arrayOfNulls(size)
        }
    }
}
