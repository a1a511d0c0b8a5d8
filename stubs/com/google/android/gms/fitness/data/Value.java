// Stand-in for Google Fit: Value, one field's value in a data point.
package com.google.android.gms.fitness.data;

public class Value {

    private final float value;

    public Value(float value) {
        this.value = value;
    }

    public float asFloat() {
        return value;
    }

    public int asInt() {
        return Math.round(value);
    }
}
