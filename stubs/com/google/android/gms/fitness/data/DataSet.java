// Stand-in for Google Fit: DataSet, the data points of one data type.
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

public class DataSet {

    private final List<DataPoint> points;

    public DataSet(List<DataPoint> points) {
        this.points = Collections.unmodifiableList(points);
    }

    public List<DataPoint> getDataPoints() {
        return points;
    }
}
