package app.parcel;

/**
 * Turns a 0-based primary mode code into its mode constant, 1 to COUNT; a code out of range gives
 * the first mode.
 */
final class PrimaryModeCodec {
    static final int COUNT = 3;

    private PrimaryModeCodec() {
    }

    static int resolve(int code) {
        return code >= 0 && code < COUNT ? code + 1 : 1;
    }
}
