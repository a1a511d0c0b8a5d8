// Stand-in for Google Play services Vision: Barcode (obfuscated b8.a_2), a found code with its
// raw text in field c (rawValue).
package b8;

public class a_2 {

    /** rawValue */
    public final String c;

    public a_2(String rawValue) {
        this.c = rawValue;
    }
}
