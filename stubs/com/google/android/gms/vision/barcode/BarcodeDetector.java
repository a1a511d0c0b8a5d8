// Stand-in for Google Play services Vision: BarcodeDetector and its Builder. Each frame is decoded
// for real by ZXing core; the app asks only for QR codes (Barcode.QR_CODE), and that is the format
// read here. Every QR code found in a frame is one detected Barcode with its raw text.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.EnumMap;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {

    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    @Override
    protected SparseArray<Barcode> detect(int[] argb, int width, int height) {
        SparseArray<Barcode> found = new SparseArray<>();
        if ((formats & Barcode.QR_CODE) == 0) return found;
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, argb)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result[] results = new QRCodeMultiReader().decodeMultiple(bitmap, hints);
            for (int i = 0; i < results.length; i++) found.put(i, new Barcode(results[i].getText()));
        } catch (NotFoundException e) {
            // no QR code in this frame
        }
        return found;
    }

    public static class Builder {

        private int formats;

        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }
    }
}
