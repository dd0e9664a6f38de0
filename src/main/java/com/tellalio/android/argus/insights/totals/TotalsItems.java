/*
 * Models one totals row as a caption plus a nullable value that the presenter writes directly,
 * formatted by default with String.valueOf. Sleep duration overrides formatting with an
 * hours-and-minutes formatter, and each subclass names the check-in type its value comes from.
 */
package com.tellalio.android.argus.insights.totals;

import com.tellalio.android.argus.check_ins.timeline.formatters.HourAndMinutesDurationFormatter;

class TotalsItems {

    public abstract static class TotalsItem<T> {
        public final String caption;
        /**
         * Package-private, so the presenter in this package assigns it directly.
         */
        T value;

        public TotalsItem(String caption) {

            this.caption = caption;
        }

        String getFormattedValue() {

            // A null value, before any result arrives or after an empty query, shows as an empty
            // string.
            return value != null ? String.valueOf(value) : "";
        }

        abstract String getType();
    }

    public static class TotalSleepDuration extends TotalsItem<Double> {
        private static HourAndMinutesDurationFormatter formatter = new HourAndMinutesDurationFormatter();

        public TotalSleepDuration(String caption) {
            super(caption);
        }

        @Override
        String getFormattedValue() {
            if (value != null) {
                // A duration in the same unit the sleep sum query returns is turned into
                // hours-and-minutes text.
                return formatter.format(value).toString();
            } else {
                return super.getFormattedValue();

            }
        }

        @Override
        String getType() {

            return "sleepreport";
        }
    }

    public static class TotalHeartMeasurementsCount extends TotalsItem<Integer> {

        public TotalHeartMeasurementsCount(String caption) {
            super(caption);
        }

        @Override
        String getType() {
            return "heartrate";
        }


    }
}
