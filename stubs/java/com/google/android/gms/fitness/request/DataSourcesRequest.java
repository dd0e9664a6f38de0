// Google Fit's data model, written for this app: only the members the app calls.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.Arrays;
import java.util.List;

public final class DataSourcesRequest {
    private final List<DataType> dataTypes;

    private DataSourcesRequest(List<DataType> dataTypes) {
        this.dataTypes = dataTypes;
    }

    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    @Override
    public String toString() {
        return "DataSourcesRequest" + dataTypes;
    }

    public static final class Builder {
        private List<DataType> dataTypes;

        public Builder setDataTypes(DataType... dataTypes) {
            this.dataTypes = Arrays.asList(dataTypes);
            return this;
        }

        /**
         * Builds even with no data types set, leaving them null, where Google Fit throws.
         */
        public DataSourcesRequest build() {
            return new DataSourcesRequest(dataTypes);
        }
    }
}
