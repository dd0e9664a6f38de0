// Google Fit's data model, written for this app: only the members the app calls.
package com.google.android.gms.fitness.data;

import android.content.Context;

public final class DataSource {
    public static final int TYPE_RAW = 0;

    private final String packageName;
    private final DataType dataType;
    private final Device device;
    private final int type;
    private final String streamName;

    private DataSource(Builder builder) {
        packageName = builder.packageName;
        dataType = builder.dataType;
        device = builder.device;
        type = builder.type;
        streamName = builder.streamName;
    }

    public DataType getDataType() {
        return dataType;
    }

    @Override
    public String toString() {
        return "DataSource{" + type + ":" + dataType + ":" + packageName + ":" + device + ":" + streamName + "}";
    }

    public static final class Builder {
        private String packageName;
        private DataType dataType;
        private Device device;
        private int type;
        private String streamName = "";

        public Builder setAppPackageName(Context context) {
            packageName = context.getPackageName();
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setDevice(Device device) {
            this.device = device;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setStreamName(String streamName) {
            this.streamName = streamName;
            return this;
        }

        /**
         * Builds with no checks, where Google Fit throws when no data type is set.
         */
        public DataSource build() {
            return new DataSource(this);
        }
    }
}
