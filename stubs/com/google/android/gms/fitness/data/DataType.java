// Stand-in for Google Fit: DataType (obfuscated fields). e = TYPE_STEP_COUNT_DELTA (steps),
// p = TYPE_DISTANCE_DELTA (metres). F, j and k are types the app only asks access for; the code
// does not show what they are, so they carry their field letter as name and no fields.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import a7.c_2;

public class DataType {

    public static final DataType e = new DataType("com.google.step_count.delta", c_2.g);
    public static final DataType p = new DataType("com.google.distance.delta", c_2.distance);
    public static final DataType F = new DataType("F");
    public static final DataType j = new DataType("j");
    public static final DataType k = new DataType("k");

    private final String name;
    private final List<c_2> fields;

    private DataType(String name, c_2... fields) {
        this.name = name;
        this.fields = Collections.unmodifiableList(Arrays.asList(fields));
    }

    public String getName() {
        return name;
    }

    public List<c_2> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return "DataType{" + name + "}";
    }
}
