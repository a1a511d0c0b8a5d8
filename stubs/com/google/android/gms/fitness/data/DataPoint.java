// Stand-in for Google Fit: DataPoint, a value of one data type over a time span (X0 =
// getStartTime, T0 = getEndTime, Y0 = getValue, all obfuscated; getValue and getDataType real).
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import a7.c_2;

public class DataPoint {

    private final DataType dataType;
    private final long startMillis;
    private final long endMillis;
    private final Map<c_2, Value> values = new HashMap<>();

    public DataPoint(DataType dataType, long startMillis, long endMillis) {
        this.dataType = dataType;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    public DataPoint setValue(c_2 field, float value) {
        values.put(field, new Value(value));
        return this;
    }

    public DataType getDataType() {
        return dataType;
    }

    /** getStartTime */
    public long X0(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    /** getEndTime */
    public long T0(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public Value getValue(c_2 field) {
        Value v = values.get(field);
        return v != null ? v : new Value(0);
    }

    /** getValue */
    public Value Y0(c_2 field) {
        return getValue(field);
    }
}
