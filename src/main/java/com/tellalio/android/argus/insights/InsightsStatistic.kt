/*
 * Extends Statistic with an optional title and a value formatter, and makes it Parcelable. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them: superclass
 * fields first, then title, then the formatter as a Serializable. The two sides must therefore
 * change together. CREATOR is the hook Android uses to rebuild instances from a Parcel.
 */
package com.tellalio.android.argus.insights

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.check_ins.timeline.formatters.NumberFormatter
import com.tellalio.android.argus.db.Statistic
import com.tellalio.android.argus.db.StatisticMethod
import com.tellalio.android.argus.db.StatisticType
import com.tellalio.android.argus.utils.ParcelHelper
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable
import java.util.Objects

@JsonIgnoreProperties(ignoreUnknown = true)
class InsightsStatistic : Statistic, Serializable
{
    val title: String?
    val valueFormatter: NumberFormatter

    constructor(parcel: Parcel): super(parcel)
    {
        title = ParcelHelper.readNullableString(parcel)
        // The non-null cast throws if the read yields null; writeToParcel always writes a
        // formatter, because the other constructor requires one.
        valueFormatter = ParcelHelper.readNullableSerializable(parcel) as NumberFormatter
    }

    constructor(title: String?, method: StatisticMethod, type: StatisticType, property: String, valueFormatter: NumberFormatter)
        : super(method, type, property)
    {
        this.title = title
        // Rejects a null formatter at construction, which also covers Java callers that bypass
        // Kotlin's null checks.
        this.valueFormatter = Objects.requireNonNull(valueFormatter, "Value formatter cannot be null!")
    }

    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        super.writeToParcel(dest, flags)
        ParcelHelper.writeNullable(dest, title)
        // The formatter is written through Serializable, so its runtime class must implement
        // Serializable or this cast throws.
        ParcelHelper.writeNullable(dest, valueFormatter as Serializable)
    }

    companion object
    {
        @JvmField
        val CREATOR: Parcelable.Creator<InsightsStatistic> = object : Parcelable.Creator<InsightsStatistic>
        {
            override fun createFromParcel(parcel: Parcel): InsightsStatistic
            {
                return InsightsStatistic(parcel)
            }

            override fun newArray(size: Int): Array<InsightsStatistic?>
            {
                return arrayOfNulls(size)
            }
        }
    }
}
