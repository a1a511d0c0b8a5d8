// Stand-in for Google Fit: Field (obfuscated a7.c_2), a named int or float value of a data point.
// g = FIELD_STEPS; distance is the metres field of the distance type.
package a7;

public class c_2 {

    /** FIELD_STEPS */
    public static final c_2 g = new c_2("steps");
    /** FIELD_DISTANCE */
    public static final c_2 distance = new c_2("distance");

    private final String name;

    private c_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
