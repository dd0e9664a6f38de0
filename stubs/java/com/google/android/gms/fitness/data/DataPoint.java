// Google Fit's data model, written for this app: only the members the app calls.
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataSource dataSource;
    private final Map<Field, Value> values;
    private final long timestampNanos;
    private final long startNanos;
    private final long endNanos;

    private DataPoint(Builder builder) {
        dataSource = builder.dataSource;
        values = builder.values;
        timestampNanos = builder.timestampNanos;
        startNanos = builder.startNanos;
        endNanos = builder.endNanos;
    }

    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource);
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    /**
     * Any field not set gives an unset Value, while Google Fit throws IllegalArgumentException for
     * a field outside the point's data type.
     */
    public Value getValue(Field field) {
        Value value = values.get(field);
        return value != null ? value : new Value(null);
    }

    public long getTimestamp(TimeUnit unit) {
        return unit.convert(timestampNanos, TimeUnit.NANOSECONDS);
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    @Override
    public String toString() {
        return "DataPoint{" + getDataType() + " " + values + " @" + timestampNanos + "}";
    }

    public static final class Builder {
        private final DataSource dataSource;
        private final Map<Field, Value> values = new LinkedHashMap<>();
        private long timestampNanos;
        private long startNanos;
        private long endNanos;

        private Builder(DataSource dataSource) {
            this.dataSource = dataSource;
        }

        public Builder setField(Field field, float value) {
            values.put(field, new Value(value));
            return this;
        }

        public Builder setField(Field field, String value) {
            values.put(field, new Value(value));
            return this;
        }

        /**
         * Keeps the activity as text, where Google Fit stores its integer code, so asInt reads 0
         * here.
         */
        public Builder setActivityField(Field field, String activity) {
            values.put(field, new Value(activity));
            return this;
        }

        public Builder setTimestamp(long timestamp, TimeUnit unit) {
            timestampNanos = unit.toNanos(timestamp);
            return this;
        }

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            startNanos = unit.toNanos(start);
            endNanos = unit.toNanos(end);
            return this;
        }

        public DataPoint build() {
            return new DataPoint(this);
        }
    }
}
