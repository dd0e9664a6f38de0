// Google Fit's data model, written for this app: only the members the app calls.
package com.google.android.gms.fitness.data;

import java.util.List;

/** The data sets of one time bucket of an aggregated read. */
public final class Bucket {
    private final List<DataSet> dataSets;

    Bucket(List<DataSet> dataSets) {
        this.dataSets = dataSets;
    }

    /** The bucket's data set of that type, or null when it has none. */
    public DataSet getDataSet(DataType dataType) {
        for (DataSet dataSet : dataSets) {
            if (dataSet.dataSource.getDataType() == dataType) {
                return dataSet;
            }
        }
        return null;
    }
}
