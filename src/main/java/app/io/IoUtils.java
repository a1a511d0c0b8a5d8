package app.io;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

final class IoUtils {
    /** The one charset LineReader accepts. */
    static final Charset CHARSET = StandardCharsets.US_ASCII;

    private IoUtils() {
    }
}
