/*
 * Checks DataMatrixWriter by round trip: text is encoded into a 120 by 120 BitMatrix, painted into
 * ARGB pixels and read back with ZXing's DataMatrixReader, which must return the same text. Asking
 * the writer for a QR code must throw IllegalArgumentException.
 */
package datamatrix;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;

import java.util.Collections;

import org.junit.Test;

public class DataMatrixWriterTest {
    @Test
    public void encodedTextDecodesBackWithZxingReader() throws Exception {
        String text = "ZenvoTix 2024-05-01 #42";
        BitMatrix matrix = new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 120, 120);
        assertEquals(120, matrix.getWidth());

        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Row-major order, set bits black and clear bits white: with width 120 the module
                // at x 5, y 2 lands at index 245.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels)));
        String decoded = new DataMatrixReader()
                .decode(bitmap, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE))
                .getText();
        assertEquals(text, decoded);
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherFormatsAreRefused() {
        new DataMatrixWriter().encode("x", BarcodeFormat.QR_CODE, 10, 10);
    }
}
