// Stand-in for Google Fit: Value, one field's value in a data point (P0 = asInt, E0 = asFloat).
package com.google.android.gms.fitness.data;

public class Value {

    private final float value;

    public Value(float value) {
        this.value = value;
    }

    /** asFloat */
    public float E0() {
        return value;
    }

    /** asInt */
    public int P0() {
        return Math.round(value);
    }
}
