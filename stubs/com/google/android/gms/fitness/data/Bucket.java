// Stand-in for Google Fit: Bucket, one time slice of a history read with a data set per data type
// that had data in it (getDataSet is null for a type without data).
package com.google.android.gms.fitness.data;

import java.util.Map;

public class Bucket {

    private final Map<DataType, DataSet> dataSets;

    public Bucket(Map<DataType, DataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public DataSet getDataSet(DataType dataType) {
        return dataSets.get(dataType);
    }
}
