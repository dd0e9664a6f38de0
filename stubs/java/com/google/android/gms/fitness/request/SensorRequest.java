// Google Fit's data model, written for this app: only the members the app calls.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public final class SensorRequest {
    private final DataSource dataSource;
    private final DataType dataType;
    private final long samplingMillis;
    private final long latencyMillis;

    private SensorRequest(Builder builder) {
        dataSource = builder.dataSource;
        dataType = builder.dataType;
        samplingMillis = builder.samplingMillis;
        latencyMillis = builder.latencyMillis;
    }

    @Override
    public String toString() {
        return "SensorRequest{" + dataSource + " " + dataType + " every " + samplingMillis + " ms, within " + latencyMillis + " ms}";
    }

    public static final class Builder {
        private DataSource dataSource;
        private DataType dataType;
        private long samplingMillis;
        private long latencyMillis;

        public Builder setDataSource(DataSource dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setSamplingRate(long interval, TimeUnit unit) {
            samplingMillis = unit.toMillis(interval);
            return this;
        }

        public Builder setMaxDeliveryLatency(int latency, TimeUnit unit) {
            latencyMillis = unit.toMillis(latency);
            return this;
        }

        /**
         * Builds with no checks, where Google Fit throws unless a data source or data type was
         * set.
         */
        public SensorRequest build() {
            return new SensorRequest(this);
        }
    }
}
