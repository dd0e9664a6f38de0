// Stand-in for Google Fit written for this app: only the members the app calls. No real service behind it.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.Collections;
import java.util.List;

/** A read that found nothing: no buckets, and an empty data set of any type asked for. */
public final class DataReadResult implements Result {
    private final Status status;

    public DataReadResult(Status status) {
        this.status = status;
    }

    public List<Bucket> getBuckets() {
        return Collections.emptyList();
    }

    public DataSet getDataSet(DataType dataType) {
        return DataSet.builder(new DataSource.Builder().setDataType(dataType).build()).build();
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
