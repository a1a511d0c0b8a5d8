package app.res;

/**
 * Android resource identifiers.
 */
public final class ResIds {

    /**
     * Hard-coded value; it does not follow resource changes automatically.
     */
    public static final int layoutId = 0x7F0902D6;
}
