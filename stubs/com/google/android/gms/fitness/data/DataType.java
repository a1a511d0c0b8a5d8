// Stand-in for Google Fit: DataType. TYPE_STEP_COUNT_DELTA holds steps, TYPE_DISTANCE_DELTA metres.
// F, j and k are types the app only asks access for; the code does not show what they are, so they
// carry their field letter as name and no fields.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DataType {

    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", Field.FIELD_STEPS);
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", Field.FIELD_DISTANCE);
    public static final DataType F = new DataType("F");
    public static final DataType j = new DataType("j");
    public static final DataType k = new DataType("k");

    private final String name;
    private final List<Field> fields;

    private DataType(String name, Field... fields) {
        this.name = name;
        this.fields = Collections.unmodifiableList(Arrays.asList(fields));
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return "DataType{" + name + "}";
    }
}
