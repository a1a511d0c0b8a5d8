/*
 * Encodes text as an ECC 200 Data Matrix BitMatrix, using ZXing's encoder classes. encode turns
 * the text into codewords, picks a symbol size, adds error correction and places the bits.
 * buildMatrix then adds each data region's border modules, and scaleMatrix enlarges the symbol by
 * a whole-number factor and centres it in the requested size.
 */
package datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;

import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import com.google.zxing.qrcode.encoder.ByteMatrix;

import java.util.Map;

import com.google.zxing.common.BitMatrix;

public final class DataMatrixWriter implements Writer {
    /**
     * The factor is the smaller of the two whole-number ratios, so modules stay square. Example: a
     * 12x12 symbol asked at 100x80 gives multiple min(8, 6) = 6, a 72x72 image, and padding of 14
     * left and 4 top.
     */
    private static BitMatrix scaleMatrix(ByteMatrix matrix, int codeWidth, int codeHeight) {
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int outputWidth = Math.max(codeWidth, matrixWidth);
        int outputHeight = Math.max(codeHeight, matrixHeight);
        int multiple = Math.min(outputWidth / matrixWidth, outputHeight / matrixHeight);
        int leftPadding = (outputWidth - (matrixWidth * multiple)) / 2;
        int topPadding = (outputHeight - (matrixHeight * multiple)) / 2;
        BitMatrix output;
        // If either requested side is smaller than the symbol, the output is the bare symbol size.
        // multiple is then 1, because that side's ratio is 1, and padding is dropped.
        if (codeHeight < matrixHeight || codeWidth < matrixWidth) {
            output = new BitMatrix(matrixWidth, matrixHeight);
            leftPadding = 0;
            topPadding = 0;
        } else {
            output = new BitMatrix(codeWidth, codeHeight);
        }
        // All modules start off; only dark input modules are painted as multiple-by-multiple
        // squares.
        output.clear();
        int inputY = 0;
        int outputY = topPadding;
        while (inputY < matrixHeight) {
            int inputX = 0;
            int outputX = leftPadding;
            while (inputX < matrixWidth) {
                if (matrix.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
                inputX++;
                outputX += multiple;
            }
            inputY++;
            outputY += multiple;
        }
        return output;
    }

    /**
     * Builds the full symbol from the placed data bits, adding framing modules around each data
     * region. symbolInfo.matrixWidth and matrixHeight are the region sizes. Each region adds two
     * columns and two rows, so the result fills the symbol width and height.
     */
    private static BitMatrix buildMatrix(DefaultPlacement placement, SymbolInfo symbolInfo, int codeWidth, int codeHeight) {
        int matrixWidth = symbolInfo.getSymbolDataWidth();
        int matrixHeight = symbolInfo.getSymbolDataHeight();
        ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());
        int matrixY = 0;
        for (int y = 0; y < matrixHeight; y++) {
            // each data region is framed by alternating and solid border modules
            if (y % symbolInfo.matrixHeight == 0) {
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    matrix.set(x, matrixY, x % 2 == 0);
                }
                matrixY++;
            }
            int matrixX = 0;
            for (int x = 0; x < matrixWidth; x++) {
                // With a region width of 8, data columns 0 to 7 land in matrix columns 1 to 8.
                // Column 0 is solid and column 9 alternates with the row.
                if (x % symbolInfo.matrixWidth == 0) {
                    matrix.set(matrixX, matrixY, true);
                    matrixX++;
                }
                matrix.set(matrixX, matrixY, placement.getBit(x, y));
                matrixX++;
                int regionWidth = symbolInfo.matrixWidth;
                if (x % regionWidth == regionWidth - 1) {
                    // The region's right border is on for even data rows, giving the alternating
                    // edge.
                    matrix.set(matrixX, matrixY, y % 2 == 0);
                    matrixX++;
                }
            }
            matrixY++;
            int regionHeight = symbolInfo.matrixHeight;
            // After a region's last data row, a solid row spanning the whole symbol width closes
            // it.
            if (y % regionHeight == regionHeight - 1) {
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    matrix.set(x, matrixY, true);
                }
                matrixY++;
            }
        }
        return scaleMatrix(matrix, codeWidth, codeHeight);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        // Delegates with no hints, so the shape is unforced and no size limits apply.
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
        // Empty text is rejected up front. null contents throws NullPointerException here.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (format == BarcodeFormat.DATA_MATRIX) {
            // Zero width or height is allowed; scaleMatrix then returns the unscaled symbol.
            if (width >= 0 && height >= 0) {
                SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
                Dimension minSize = null;
                Dimension maxSize = null;
                // Each hint is read separately, and one that is absent keeps its default. A hint
                // of the wrong type fails the cast with ClassCastException.
                if (hints != null) {
                    SymbolShapeHint hintedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
                    if (hintedShape != null) {
                        shape = hintedShape;
                    }
                    Dimension hintedMinSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
                    if (hintedMinSize != null) {
                        minSize = hintedMinSize;
                    }
                    Dimension hintedMaxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
                    if (hintedMaxSize != null) {
                        maxSize = hintedMaxSize;
                    }
                }
                String encoded = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);
                // The symbol is chosen by codeword count after high-level encoding. The true flag
                // makes lookup throw when no symbol within the shape and size limits fits.
                SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(), shape, minSize, maxSize, true);
                String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);
                DefaultPlacement placement = new DefaultPlacement(codewords, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
                // place() must run before buildMatrix reads bits from the placement.
                placement.place();
                return buildMatrix(placement, symbolInfo, width, height);
            }
            throw new IllegalArgumentException("Requested dimensions can't be negative: " + width + "x" + height);
        }
        throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
    }
}
