/*
 * Encodes a string by XOR-ing its bytes with a repeating key and returning the result as
 * single-line Base64. encode uses the built-in default key, and encodeWithKey accepts any key of
 * at least three characters. The result is null for empty input, for a too-short key, or if UTF-8
 * conversion fails; input must not be null, since its length is read first.
 */
package app.util;

import android.util.Base64;

import app.report.ErrorReporter;

import java.io.UnsupportedEncodingException;

public class XorEncoder {

    private static String defaultKey = "3dxbWFjbQ";

    public static String encode(String input) {
        return encodeWithKey(input, null);
    }

    public static String encodeWithKey(String input, String key) {
        String output = null;

        if (key == null) {
            key = defaultKey;
        }

        int inputLength = input.length();
        int keyLength = key.length();
        // The length limits count characters, not bytes; an empty input or a key of 0 to 2
        // characters gives null.
        if (inputLength == 0 || keyLength < 3) {
            return output;
        }

        byte[] inputBytes = input.getBytes();
        byte[] keyBytes = key.getBytes();
        int inputByteLength = inputBytes.length;
        int keyByteLength = keyBytes.length;
        // The key bytes repeat along the input, e.g. with a 9-byte key, input byte 10 uses key
        // byte 1; both sides use the platform default charset from getBytes.
        for (int i = 0; i < inputByteLength; i++) {
            int index = i % keyByteLength;
            inputBytes[i] ^= keyBytes[index];
        }
        try {
            // Base64 without line breaks; a form request URL-encodes it with its other parameters.
            output = new String(Base64.encode(inputBytes, Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ErrorReporter.getInstance().reportException(ex);
            Logger.error(ex.toString());
        }
        return output;
    }
}
