/*
 * Loads images from a file path or content Uri as bitmaps, downsizes them by a power-of-two
 * divisor, and turns them upright using the EXIF orientation tag. A caller typically reads the
 * rotation with readExifRotation, decodes with loadBitmap, then passes both results to
 * resizeRotateBitmap with a size cap. The decoder is chosen by API level, and rotation is applied
 * only below API 28, so the two steps must agree on the same device. Failures are sent to
 * ErrorReporter, and callers get null, the unchanged bitmap or a rotation of 0.
 */
package app.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import app.report.ErrorReporter;
import app.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class BitmapUtils {

    /**
     * Wraps the path in a file Uri so path-based and Uri-based callers share one decoding route.
     */
    public static Bitmap loadBitmapFromPath(Context context, String path) {
        return loadBitmap(context, Uri.fromFile(new File(path)));
    }

    public static Bitmap loadBitmap(Context context, Uri imageUri) {
        Bitmap bm = null;
        try {
            // From API 28 ImageDecoder is used, and older devices fall back to MediaStore. Either
            // way an IOException is reported and null is returned, so callers must check for null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                ImageDecoder.Source source = ImageDecoder.createSource(context.getContentResolver(), imageUri);
                bm = ImageDecoder.decodeBitmap(source);
            }
            else
            {
                bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
            }
        } catch (IOException e) {
            ErrorReporter.getInstance().reportException(e);
            bm = null;
        }
        return bm;
    }

    /**
     * Returns originalBm itself when no reduction or rotation is needed or scaling throws, so
     * callers must not assume a copy.
     */
    public static Bitmap resizeRotateBitmap(Bitmap originalBm, int degree, int maxWH, boolean powerOfTwo) {
        if (originalBm == null)
            return null;
        Bitmap resultBm = originalBm;
        try {
            int w = originalBm.getWidth();
            int h = originalBm.getHeight();
            // The same maxWH caps both sides. For a 4000x3000 image with maxWH 1000, the divisor
            // is 2 when powerOfTwo is true and 4 when it is false (see calculateInSampleSize).
            int div = calculateInSampleSize(w, h, maxWH, maxWH, powerOfTwo);
            Logger.info("resizeRotateBmp origin_size : w - " + w + ", h - " + h);
            if (div > 1) {
                // Integer division can round the target size down by a pixel, and a divisor of 1
                // skips scaling so the input is returned as is.
                int request_w = w / div;
                int request_h = h / div;
                resultBm = Bitmap.createScaledBitmap(originalBm, request_w, request_h, true);
                Logger.info("resizeRotateBmp request_size : w - " + request_w + ", h - " + request_h);
            }
            // ImageDecoder (API 28+) already turns the picture upright; the MediaStore loader does not.
            if (degree != 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                // Rotation runs after scaling, so the matrix works on the smaller bitmap.
                // Filtering is requested so the rotated pixels are smoothed.
                resultBm = Bitmap.createBitmap(resultBm, 0, 0, resultBm.getWidth(), resultBm.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportException(e);
            Logger.debug(e.toString());
        }
        return resultBm;
    }

    /**
     * Doubles the divisor while the halved size still reaches the request. For 4000x3000 and a
     * 1000x1000 request, halves are 2000x1500. With powerOfTwo the loop needs both sides to fit:
     * 2000≥1000 and 1500≥1000 give 2, then 750<1000 stops at 2. Without it, either side is enough:
     * 1000≥1000 gives 4, then 500 and 375 stop at 4. Images already within the request return 1.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight, boolean powerOfTwo) {
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            if (powerOfTwo) {
                while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }
            } else {
                while ((halfHeight / inSampleSize) >= reqHeight || (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }
            }
        }
        return inSampleSize;
    }

    /**
     * 이미지의 회전값을 구한다.
     *
     * @param context 사용할 컨텍스트
     * @param path    이미지의 경로
     * @return 회전값 ( 회전한 각도 )
     */
    public static int readExifRotationFromPath(Context context, String path) {
        return readExifRotation(context, Uri.fromFile(new File(path)));
    }

    /**
     * Builds a compact digits-only timestamp from the current time in the default time zone, down
     * to milliseconds, which suits unique file names.
     */
    public static String timestamp() {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
        return sdfNow.format(date);
    }

    /**
     * Converts the EXIF orientation tag to clockwise degrees. A missing tag, the normal value and
     * any mirrored value give 0, and an unreadable stream is reported and also gives 0. The stream
     * is closed by try-with-resources.
     */
    public static int readExifRotation(Context context, Uri imageUri) {
        int degrees = 0;
        try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
            ExifInterface exif = new ExifInterface(in);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            ErrorReporter.getInstance().reportException(e);
            degrees = 0;
            Logger.debug(e.toString());
        }
        return degrees;
    }
}
