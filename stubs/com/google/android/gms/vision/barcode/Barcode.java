// Stand-in for Google Play services Vision: Barcode, a found code with its raw text.
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int QR_CODE = 256;

    public final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
