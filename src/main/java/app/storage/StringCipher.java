/*
 * Converts strings to and from encrypted text; decrypt may throw javax.crypto padding or
 * block-size exceptions.
 */
package app.storage;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public interface StringCipher {
    String encrypt(String plainText);

    String decrypt(String encodedText) throws BadPaddingException, IllegalBlockSizeException;
}
