/*
 * Holds one heart rate reading's duration, rate, optional waveform and optional raw data, and
 * makes it Parcelable so Android can pass it between components. The parcel constructor reads the
 * fields in the same order that writeToParcel writes them, and any added field must keep both
 * sides in step.
 */
package com.tellalio.android.instantheartrate

import android.os.Parcel
import android.os.Parcelable

import com.tellalio.android.argus.rawHeartRateData.RawHeartRateData

data class HeartRateScanningMetadata(
    val duration: Double,
    val heartrate: Double,
    val waveform: ArrayList<Double>?,
    val rawData: RawHeartRateData?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readSerializable() as ArrayList<Double>?,
        parcel.readParcelable(RawHeartRateData::class.java.classLoader)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(duration)
        parcel.writeDouble(heartrate)
        parcel.writeSerializable(waveform)
        parcel.writeParcelable(rawData, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HeartRateScanningMetadata> {
        override fun createFromParcel(parcel: Parcel): HeartRateScanningMetadata {
            return HeartRateScanningMetadata(parcel)
        }

        override fun newArray(size: Int): Array<HeartRateScanningMetadata?> {
            return arrayOfNulls(size)
        }
    }

}
