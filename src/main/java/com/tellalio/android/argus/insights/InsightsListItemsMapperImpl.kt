/*
 * Turns a collection of check-ins into rows for the insights list. map first has the grouping mode
 * bucket the check-ins by date. BY_DAY and BY_MONTH then build one summary row per bucket, while
 * NONE flattens the buckets back into one row per check-in, with the formatted value as title and
 * the time as subtitle. The formatter field is replaced with a glucose formatter for the given
 * units at the start of each map call, so titles always follow the units of the latest call.
 */
package com.tellalio.android.argus.insights

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.check_ins.timeline.formatters.GlucoseFormatter
import com.tellalio.android.argus.check_ins.timeline.formatters.HeartRateFormatter
import com.tellalio.android.argus.check_ins.timeline.formatters.NumberFormatter
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.span_range.SpanType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class InsightsListItemsMapperImpl(
        val context: Context = AppContextProvider.getContext()
) : InsightsListItemsMapper {

    /**
     * Overwritten at the start of every map call; this initial value only matters before the first
     * call.
     */
    private var formatter: NumberFormatter = HeartRateFormatter() // Just default value
    val MINUTE_TIME_FORMAT = "%02d:%02d" // 03:05

    val HOUR_TIME_FORMAT = "%02d:%02d:%02d" // 01:03:05

    override fun map(
            items: Collection<ICheckIn>, groupingMode: CheckInsGroupingMode, spanType: SpanType,
            units: String
    ): List<InsightListItem> {

        formatter = GlucoseFormatter(units)

        val itemsGroupedByDate = groupingMode.group(items)

        // Both grouped cases use createGroupedItem; BY_DAY keeps short labels such as "Mar 5", and
        // BY_MONTH passes false to get full month names such as "March".
        return when (groupingMode.groupingType) {
            GroupingType.BY_DAY ->
                itemsGroupedByDate
                        .map { createGroupedItem(it.checkIns, it.date, spanType) }

            GroupingType.BY_MONTH ->
                itemsGroupedByDate.map { createGroupedItem(it.checkIns, it.date, spanType, false) }

            GroupingType.NONE -> {

                val allItems = mutableListOf<ICheckIn>()
                // Flattening keeps the bucket order returned by group, and then the order of
                // check-ins within each bucket.
                itemsGroupedByDate.forEach { allItems.addAll(it.checkIns) }

                allItems.map {
                    val value = it.value
                    // The time is formatted in the time zone established for the check-in itself
                    // rather than in the device zone; for example, a reading gives a subtitle like
                    // "3:05 PM".
                    val timeZone = DateUtils.establishTimeZone(it)
                    val subtitle = SimpleDateFormat("h:mm a", Locale.getDefault())
                            .apply { this.timeZone = timeZone }
                            .format(Date(it.timeStamp))
                    val title = formatter.format(value, null).toString()
                    CheckInInsightListItem(it, it.notNullTags(), title, subtitle, spanType, Date(it.timeStamp))
                }
            }
        }
    }

    /**
     * Returns null for null input. Otherwise it splits the seconds into parts, for example 3785
     * gives 1 hour, 63 % 60 = 3 minutes and 5 seconds, so "01:03:05", and 185 gives "03:05". The
     * last character is then shrunk to 65% size.
     */
    private fun format(durationInSeconds: Number?): CharSequence? {
        if (durationInSeconds == null) return null

        val secs = durationInSeconds.toInt()
        val mins = secs / 60
        val hours = mins / 60
        val sec_mins = secs % 60
        val text = if (hours != 0)
            String.format(Locale.US, HOUR_TIME_FORMAT, hours, mins % 60, sec_mins)
        else
            String.format(Locale.US, MINUTE_TIME_FORMAT, mins % 60, sec_mins)

        val result = SpannableString(text)
        result.setSpan(
                RelativeSizeSpan(0.65f),
                result.length - 1,
                result.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return result
    }

    private fun createGroupedItem(
            checkIns: Collection<ICheckIn>,
            date: Date,
            spanType: SpanType,
            shortMonthName: Boolean = true
    ): InsightListItem {

        val locale = Locale.getDefault()
        val dateFormat =
                SimpleDateFormat(if (shortMonthName) "MMM d" else "MMMM", locale)

        // The count comes from a quantity-formatted string resource, so its wording depends on
        // checkIns.size.
        val measurements = context.getString(R.string.x_measurements, checkIns.size)

        val formattedDate = dateFormat.format(date)

        // A bucket with exactly one check-in gets a row that carries that check-in; larger buckets
        // get a plain row with only the date label and count.
        return if (checkIns.size == 1) {
            val checkIn = checkIns.first()
            GroupedCheckInInsightListItem(checkIn, formattedDate, measurements, spanType, date)

        } else {
            InsightListItem(formattedDate, measurements, spanType, date)
        }
    }
}
