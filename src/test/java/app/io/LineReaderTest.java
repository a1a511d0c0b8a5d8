/*
 * Checks that LineReader reads lines through a buffer smaller than a line and refuses a charset it
 * does not support.
 */
package app.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class LineReaderTest {
    @Test
    public void readsLinesAcrossBufferRefills() throws Exception {
        byte[] data = "first line\r\nb\n\nlast\n".getBytes(StandardCharsets.US_ASCII);
        // The 4-byte buffer forces several refills inside "first line". CRLF and LF both end a
        // line and are not returned, and a blank line reads as an empty string.
        try (LineReader reader = new LineReader(new ByteArrayInputStream(data), 4, StandardCharsets.US_ASCII)) {
            assertEquals("first line", reader.readLine());
            assertEquals("b", reader.readLine());
            assertEquals("", reader.readLine());
            assertEquals("last", reader.readLine());
            try {
                // At the end of the stream, readLine throws EOFException rather than returning
                // null.
                reader.readLine();
                fail("expected end of stream");
            } catch (EOFException expected) {
                // no more lines
            }
        }
    }

    @Test
    public void refusesOtherCharsets() {
        try {
            new LineReader(new ByteArrayInputStream(new byte[0]), StandardCharsets.UTF_16);
            fail("expected refusal");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("encoding"));
        }
    }
}
