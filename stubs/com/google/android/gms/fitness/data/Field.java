// Stand-in for Google Fit: Field, one value slot of a data point (the steps of a step delta, the
// metres of a distance delta).
package com.google.android.gms.fitness.data;

public class Field {

    public static final Field FIELD_STEPS = new Field();
    public static final Field FIELD_DISTANCE = new Field();
}
