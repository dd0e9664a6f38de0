/*
 * Holds an optional start and end timestamp in milliseconds and can be passed through an Android
 * Parcel. When both bounds are given, the constructor orders them so that fromTimestamp never
 * exceeds toTimestamp.
 */
package com.tellalio.android.argus.utils.span_range

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.utils.ParcelHelper
import java.util.Date
import kotlin.math.max
import kotlin.math.min

/**
 * Time span range
 */
class TimeSpanRange : Parcelable {
  val fromTimestamp: Long?
  val toTimestamp: Long?

  protected constructor(source: Parcel?) {
    // Fields are read in the same order writeToParcel writes them. Changing one order without the
    // other swaps the bounds.
    fromTimestamp = ParcelHelper.readNullableLong(source!!)
    toTimestamp = ParcelHelper.readNullableLong(source)
  }

  constructor(fromTimestamp: Long?, toTimestamp: Long?) {
    if (fromTimestamp != null && toTimestamp != null) {
      // Example: (500, 100) is stored as from 100 and to 500. If either value is null, both are
      // kept as given.
      this.fromTimestamp = min(fromTimestamp, toTimestamp)
      this.toTimestamp = max(fromTimestamp, toTimestamp)
    } else {
      this.fromTimestamp = fromTimestamp
      this.toTimestamp = toTimestamp
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    ParcelHelper.writeNullable(dest, fromTimestamp)
    ParcelHelper.writeNullable(dest, toTimestamp)
  }

  override fun toString(): String {
    // Both timestamps must be non-null here, or the !! throws.
    return String.format(
      "TimeSpanRange{fromTimestamp=%s, toTimestamp=%s}", Date(fromTimestamp!!),
      Date(toTimestamp!!)
    )
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TimeSpanRange> = object : Parcelable.Creator<TimeSpanRange> {
      override fun createFromParcel(`in`: Parcel): TimeSpanRange {
        return TimeSpanRange(`in`)
      }

      override fun newArray(size: Int): Array<TimeSpanRange?> {
        return arrayOfNulls(size)
      }
    }
  }
}
