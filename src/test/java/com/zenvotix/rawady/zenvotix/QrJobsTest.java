/*
 * Robolectric tests of the QR scan flow started by the page's readQRCode call. cameraSees draws a
 * real QR code with ZXing, saves it as a PNG and puts its path in CameraSource's image property.
 * openScanner grants the camera permission, builds QRCodeScanActivity from the intent MainActivity
 * started, and fires the surface callbacks. The tests then check the javascript: URLs the page
 * receives, and how readQRCodeComplete closes the scanner or shows an error. They also cover the
 * scanner's back and shake buttons. The image property is cleared after each test so a later test
 * cannot scan a stale code.
 */
package com.zenvotix.rawady.zenvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.vision.CameraSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenvotix.rawady.zenvotix.qrcode.QRCodeScanActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import app.core.ShakeDetector;

@RunWith(RobolectricTestRunner.class)
public class QrJobsTest {

    /**
     * CODE carries club=12, which the first test looks for in what is sent to the page. STORE_CODE
     * is a store link that is sent to the page in a different form.
     */
    static final String CODE = "https://golfapp.example/ss/m/qrcode.html?club=12";
    static final String STORE_CODE = "https://golfapp.example/ss/m/?store=5";

    @After
    public void cameraOff() {
        // Runs after every test, including failed ones.
        System.clearProperty(CameraSource.IMAGE_PROPERTY);
    }

    /** What the camera sees: a picture of a QR code holding text. */
    private static void cameraSees(String text) throws Exception {
        // The text is encoded as a 240×240 matrix and painted pixel by pixel, black where a module
        // is set and white elsewhere. The PNG goes to a temp file that is removed when the JVM
        // exits.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        System.setProperty(CameraSource.IMAGE_PROPERTY, file.getAbsolutePath());
    }

    /** The page asks for a scan; the user allows the camera; the scanner screen opens and its preview starts. */
    private static ActivityController<QRCodeScanActivity> openScanner(AppHarness app, String type) {
        // Registers a back-facing camera at index 0 with the shadow so the scanner finds a camera
        // to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        app.call("readQRCode", "{\"type\":\"" + type + "\",\"qr_info\":{\"title\":\"Scan\",\"desc\":\"Point at the code\","
                + "\"errorMessage\":\"Not our code\"}}", "qr");
        // The bridge call must have requested a permission with code 150. The grant is then
        // reported back by hand with the same code.
        assertEquals(150, shadowOf(app.activity).getLastRequestedPermission().requestCode);
        shadowOf(app.activity).grantPermissions(Manifest.permission.CAMERA);
        app.activity.onRequestPermissionsResult(150, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Other activities may start first, so started intents are drained until one targets
        // QRCodeScanActivity. Intents without a component are skipped, and null ends the loop.
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        // Past the permission request screen, to the scanner.
        while (intent != null && !QRCodeScanActivity.class.getName().equals(
                intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
            intent = shadowOf(app.activity).getNextStartedActivity();
        }
        assertNotNull(intent);
        ActivityController<QRCodeScanActivity> scanner = Robolectric.buildActivity(QRCodeScanActivity.class, intent).setup();
        SurfaceView surface = scanner.get().findViewById(R.id.cameraSurface);
        // The fake surface never reports itself created, so each registered callback is told it
        // exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return scanner;
    }

    /**
     * Counts instead of just testing presence, so repeated events of one kind can be told apart.
     */
    private static long events(AppHarness app, String text) {
        return app.loaded().stream().filter(u -> u.startsWith("javascript:") && u.contains(text)).count();
    }

    @Test
    public void scannedCodeReachesThePageAndTheResultClosesTheScreen() throws Exception {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "intro");
        cameraSees(CODE);
        // For type ri, the page must receive qrOpen, then getQRCode with the club=12 code.
        // Decoding runs asynchronously, so the test polls and prints every loaded URL if it fails.
        ActivityController<QRCodeScanActivity> scanner = openScanner(app, "ri");
        assertTrue(app.sent("qrOpen"));
        assertTrue(app.loaded().toString(), app.await(() -> app.sent("getQRCode") && app.sent("club=12"), 10000));

        // A true result must finish the scanner, and destroying it must send qrClose to the page.
        app.call("readQRCodeComplete", "{\"result\":true}", "done");
        assertTrue(scanner.get().isFinishing());
        scanner.destroy();
        assertTrue(app.sent("qrClose"));
    }

    @Test
    public void storeCodeGoesToTheStorePage() throws Exception {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "intro");
        cameraSees(STORE_CODE);
        openScanner(app, "sss");
        // For type sss, the code must arrive through a single-quoted triggerEvent('getQRCode',
        // ...) with JSON-escaped slashes, never in the window.triggerEvent form that type ri uses.
        assertTrue(app.await(() -> app.sent("triggerEvent('getQRCode', \"https:\\/\\/golfapp.example\\/ss\\/m\\/?store=5\")"), 10000));
        assertFalse(app.sent("window.triggerEvent(\"getQRCode\""));
    }

    @Test
    public void anErrorShowsItsDialogAndScanningGoesOnWhenItIsDismissed() throws Exception {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "intro");
        cameraSees(CODE);
        ActivityController<QRCodeScanActivity> scanner = openScanner(app, "ri");
        // Exactly one getQRCode event before the failure, so a second one later proves scanning
        // resumed.
        assertTrue(app.await(() -> events(app, "getQRCode") == 1, 10000));

        // A false result keeps the scanner open and shows the error text in a dialog.
        app.call("readQRCodeComplete", "{\"result\":false,\"error\":\"Already checked in\"}", "fail");
        assertFalse(scanner.get().isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Already checked in", shadowOf(dialog).getMessage().toString());
        // The user closes the dialog with the back key; the scanner reads the code again.
        dialog.cancel();
        assertTrue(app.await(() -> events(app, "getQRCode") == 2, 10000));
    }

    @Test
    public void backAndShakeToggle() throws Exception {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "intro");
        // Starting from shake type 0, each click on btn_shake toggles between 0 and 1.
        app.call("setShakeType", "{\"type\":0}", "shake");
        cameraSees(CODE);
        ActivityController<QRCodeScanActivity> scanner = openScanner(app, "ri");

        scanner.get().findViewById(R.id.btn_shake).performClick();
        // settle lets the click's work run first. The first click must set type 1 and tell the
        // page; the second must return it to 0.
        app.settle(200);
        assertEquals(1, ShakeDetector.getInstance().getShakeType());
        assertTrue(app.sent("setShakeType"));
        scanner.get().findViewById(R.id.btn_shake).performClick();
        app.settle(200);
        assertEquals(0, ShakeDetector.getInstance().getShakeType());

        // The back button must finish the scanner.
        scanner.get().findViewById(R.id.btn_back).performClick();
        assertTrue(scanner.get().isFinishing());
    }
}
