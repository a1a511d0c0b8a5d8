// Stand-in for Google Fit: Field (obfuscated a7.c_2), one value slot of a data point.
// g = FIELD_STEPS; distance is the metres field of the distance type.
package a7;

public class c_2 {

    /** FIELD_STEPS */
    public static final c_2 g = new c_2();
    /** FIELD_DISTANCE */
    public static final c_2 distance = new c_2();
}
