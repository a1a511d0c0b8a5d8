// Stand-in for Google Fit: Subscription, a data type the recording client records.
package com.google.android.gms.fitness.data;

public class Subscription {

    private final DataType dataType;

    public Subscription(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }
}
