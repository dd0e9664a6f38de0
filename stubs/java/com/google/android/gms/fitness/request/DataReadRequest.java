// Google Fit's data model, written for this app: only the members the app calls.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
    private final long startMillis;
    private final long endMillis;
    private final long bucketMillis;
    private final List<DataType> dataTypes;

    private DataReadRequest(Builder builder) {
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
        bucketMillis = builder.bucketMillis;
        dataTypes = builder.dataTypes;
    }

    @Override
    public String toString() {
        return "DataReadRequest{" + dataTypes + " " + startMillis + ".." + endMillis + " by " + bucketMillis + " ms}";
    }

    public static final class Builder {
        private long startMillis;
        private long endMillis;
        private long bucketMillis;
        private final List<DataType> dataTypes = new ArrayList<>();

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            bucketMillis = unit.toMillis(duration);
            return this;
        }

        /** Reads the input type summed into the aggregate type. */
        public Builder aggregate(DataType input, DataType aggregate) {
            // Drops the input type, where Google Fit records both.
            dataTypes.add(aggregate);
            return this;
        }

        public Builder read(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        /**
         * Builds with no checks, where Google Fit throws without a time range or data type.
         */
        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}
