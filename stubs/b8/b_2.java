// Stand-in for Google Play services Vision: BarcodeDetector (obfuscated b8.b_2) and its Builder
// (b8.b_2.a_2: b = setBarcodeFormats, a = build). Each frame is decoded for real by ZXing core;
// the app asks only for QR codes (format 256), and that is the format read here. Every QR code
// found in a frame is one detected Barcode with its raw text.
package b8;

import android.content.Context;
import android.util.SparseArray;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.EnumMap;
import java.util.Map;

public class b_2 extends a8.b_2<b8.a_2> {

    public static final int QR_CODE = 256;

    private final int formats;

    private b_2(int formats) {
        this.formats = formats;
    }

    @Override
    protected SparseArray<b8.a_2> detect(int[] argb, int width, int height) {
        SparseArray<b8.a_2> found = new SparseArray<>();
        if ((formats & QR_CODE) == 0) return found;
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, argb)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result[] results = new QRCodeMultiReader().decodeMultiple(bitmap, hints);
            for (int i = 0; i < results.length; i++) found.put(i, new b8.a_2(results[i].getText()));
        } catch (NotFoundException e) {
            // no QR code in this frame
        }
        return found;
    }

    public static class a_2 {

        private int formats;

        public a_2(Context context) {
        }

        /** build */
        public b_2 a() {
            return new b_2(formats);
        }

        /** setBarcodeFormats */
        public a_2 b(int formats) {
            this.formats = formats;
            return this;
        }
    }
}
