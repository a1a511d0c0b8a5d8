/*
 * Scans QR codes with the back camera and passes accepted results to web content. onCreate builds
 * a QR-only barcode detector, a camera source and a surface that starts and stops that source,
 * using sizes taken from the launching intent. A detected value must repeat more than ten times in
 * a row before handleQrResult checks it against the link expected for the request type. It then
 * sends the value on or shows an error dialog whose closing calls resetState. A "qrData" broadcast
 * either closes the screen or shows an error, and buttons drive the shake setting and the torch.
 */
package com.zenvotix.rawady.zenvotix.qrcode;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import base.BaseActivity;
import app.bridge.PermissionHelper;
import app.bridge.QrResultHandler;
import app.bridge.WebEventBridge;
import app.core.AppConfig;
import app.core.AppUtils;
import app.core.LocaleManager;
import app.core.ShakeDetector;
import model.QrRequestSender;
import app.jsbridge.SssWebView;
import app.report.ErrorReporter;
import app.util.DeviceUtils;
import app.util.Logger;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.zenvotix.rawady.zenvotix.R;

public class QRCodeScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the last decoded value and how many consecutive frames have repeated it; scanDone
     * stops detection once a result is being handled. resetState clears all three.
     */
    private String lastQrData;
    private int scanCount;
    private boolean scanDone;
    /**
     * Request settings (title, description, type, error message), fetched again from
     * QrResultHandler on each reset.
     */
    private QrRequestSender qrInfo;

    private SurfaceView surfaceView;
    private CameraSource cameraSource;

    private boolean torchOn;
    private CameraManager cameraManager;
    /**
     * Id of the first back-facing camera with a flash, found lazily by toggleFlash; it stays null
     * when none is found.
     */
    private String cameraId;

    private ToggleButton shakeButton;
    private LinearLayout shakeContent;

    private TextView titleView;
    private TextView descView;
    private TextView shakeTextView;

    /**
     * The flash case calls toggleFlash only on API 23 and later, where setTorchMode exists. The
     * shake case turns type 1 into 0 and any other type into 1.
     */
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                finish();
                break;
            }

            case R.id.btn_flash: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    toggleFlash();
                }
                break;
            }

            case R.id.btn_shake: {
                int type = ShakeDetector.getInstance().getShakeType();
                if (type == 1)
                    setShakeType(0);
                else
                    setShakeType(1);
                break;
            }
        }
    }

    /**
     * Searches the camera list once for a back camera with a flash and caches its id; if none is
     * found or the search fails, the method returns without touching the torch. Otherwise each
     * call flips torchOn and applies it, and a setTorchMode failure is reported and logged.
     */
    private void toggleFlash() {
        if (cameraId == null) {
            try {
                for (final String id : cameraManager.getCameraIdList()) {
                    final CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                    final Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    final Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);

                    if (flashAvailable != null && flashAvailable && lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                        cameraId = id;
                        break;
                    }
                }
            } catch (final CameraAccessException e) {
                cameraId = null;
                ErrorReporter.getInstance().reportException(e);
                Logger.error(e.toString());
            }
        }

        if (cameraId == null) {
            return;
        }
        torchOn = !torchOn;
        try {
            cameraManager.setTorchMode(cameraId, torchOn);
        } catch (final CameraAccessException e) {
            ErrorReporter.getInstance().reportException(e);
            Logger.error(e.toString());
        }
    }


    /**
     * Rearms scanning and refreshes the labels from the current dispatcher; the shake row shows
     * only for type "ri". This runs at creation and after each error dialog, so the next run of
     * matching reads counts from zero.
     */
    private void resetState() {
        scanCount = 0;
        lastQrData = "";
        scanDone = false;
        qrInfo = QrResultHandler.getInstance().getDispatcher();

        titleView.setText(qrInfo.title);
        descView.setText(qrInfo.desc);

        shakeTextView.setText(LocaleManager.translate("PSN_NA_022"));
        if ("ri".equals(qrInfo.type)) {
            shakeContent.setVisibility(View.VISIBLE);
        } else {
            shakeContent.setVisibility(View.GONE);
        }
        updateShakeIcon(ShakeDetector.getInstance().getShakeType());
    }

    private void updateShakeIcon(int shake) {
        if (shake == 1)
            shakeButton.setBackgroundResource(R.drawable.toggle_on);
        else
            shakeButton.setBackgroundResource(R.drawable.toggle_off);
    }

    /**
     * Handles "qrData" broadcasts: a "complete" extra equal to "true" closes the screen, and
     * anything else, including a missing extra, shows the "error" extra in a dialog whose button
     * resets scanning.
     */
    private final BroadcastReceiver qrReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if ("qrData".equals(intent.getAction())) {
                if ("true".equals(intent.getStringExtra("complete"))) {
                    finish();
                } else {
                    showDialog(intent.getStringExtra("error"), LocaleManager.translate("PSN_NA_056"),
                            (dialog, which) -> cancelAndReset(dialog));
                }
            }
        }
    };

    /**
     * Closes the dialog and rearms scanning. Pressing the button runs this once from the callback
     * and again from the dismiss listener set in showDialog, so resetState runs twice.
     */
    private void cancelAndReset(final DialogInterface dialog) {
        dialog.cancel();
        resetState();
    }

    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private void registerQrReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("qrData");
        registerReceiver(qrReceiver, filter);
    }

    /**
     * Tells the web side the new type as a string (1 becomes "1"), updates the toggle icon at
     * once, and broadcasts "shakeSetting" with the type as an int extra.
     */
    private void setShakeType(final int type) {
        WebEventBridge.triggerQrCodeEvent("setShakeType", "" + type);
        updateShakeIcon(type);

        final Intent intent = new Intent("shakeSetting");
        intent.putExtra("type", type);
        sendBroadcast(intent);
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        // Starts as true, so the first flash toggle flips it to false and sends false to
        // setTorchMode.
        torchOn = true;
        final RelativeLayout contentLayout = findViewById(R.id.qrcode_content);
        titleView = findViewById(R.id.qrcode_title);
        descView = findViewById(R.id.qrcode_desc);
        shakeTextView = findViewById(R.id.txt_shake);

        final Button btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        final Button btnFlash = findViewById(R.id.btn_flash);
        btnFlash.setOnClickListener(this);

        shakeContent = findViewById(R.id.shake_content);
        shakeButton = findViewById(R.id.btn_shake);
        shakeButton.setOnClickListener(this);

        btnFlash.setVisibility(View.GONE);
        // resetState uses the title, description, shake text and shake views found above, so it
        // must run after them.
        resetState();

        cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

        surfaceView = findViewById(R.id.cameraSurface);

        final Detector barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        final Intent intent = getIntent();
        // The launching intent must carry cameraW, cameraH, surfaceW and surfaceH; getExtras()
        // returns null when there are no extras, and a missing key reads as 0.
        final int cameraW = intent.getExtras().getInt("cameraW");
        final int cameraH = intent.getExtras().getInt("cameraH");

        final int surfaceW = intent.getExtras().getInt("surfaceW");
        final int surfaceH = intent.getExtras().getInt("surfaceH");

        // facing 0: back camera
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setFacing(0)
                .setRequestedFps(30.0f)
                .setRequestedPreviewSize(cameraW, cameraH)
                .setAutoFocusEnabled(true)
                .build();

        // SurfaceView가 생성되었을 때 실행할 listener
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Logger.error("QRCodeScanActivity surfaceChanged width : " + width + ", height : " + height);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Without camera permission the source is not started, and it is tried again
                    // only when a new surface is created.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        return;

                    cameraSource.start(surfaceView.getHolder());
                } catch (Exception e) {
                    ErrorReporter.getInstance().reportException(e);
                    Logger.error(e.toString());
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // 카메라 소스를 해제한다.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(final Detector.Detections<Barcode> detections) {
                // Once scanDone is set, frames are ignored until resetState clears it.
                if (scanDone) {
                    return;
                }
                final SparseArray<Barcode> dataArray = detections.getDetectedItems();
                final int size = dataArray.size();
                if (size == 0) {
                    return;
                }

                // When several codes are in view, only the first detected item is used.
                final Barcode item = dataArray.valueAt(0);
                final String qrData = item.rawValue;

                // the same code must be read more than 10 times in a row before it is handled
                if (!DeviceUtils.isNullOrEmpty(lastQrData) && lastQrData.equals(qrData)) {
                    // Example: the first frame with value X stores it with scanCount 0, and each
                    // following identical frame adds 1. The twelfth such frame in a row brings the
                    // count to 11 and triggers handling. A different or empty value sets the count
                    // back to 0.
                    scanCount++;
                    if (scanCount > 10) {
                        scanDone = true;
                        runOnUiThread(this::handleQrResult);
                    }
                } else {
                    scanCount = 0;
                }
                lastQrData = qrData;
                Logger.error("scanCount : " + scanCount + ", " + lastQrData);
            }

            // Runs on the UI thread. A request whose type is not "sss" accepts only values
            // containing the qrcode.html path and sends them through the web event bridge. An
            // "sss" request accepts only values containing the m/? path and passes them to
            // SssWebView. Any other value shows the request's error message, and closing that
            // dialog resets scanning.
            private void handleQrResult() {
                final boolean isSss = "sss".equals(qrInfo.type);
                if (lastQrData.contains("golfapp.example/ss/m/qrcode.html") && !isSss) {
                    WebEventBridge.triggerQrCodeEvent("getQRCode", lastQrData);
                } else if (lastQrData.contains("golfapp.example/ss/m/?") && isSss) {
                    // JSONObject.quote escapes quotes and backslashes, so the scanned text stays a
                    // single string literal in the script.
                    String script = "window.triggerEvent('getQRCode', " + JSONObject.quote(lastQrData) + ")";
                    SssWebView.getInstance().evaluateJs(script);
                } else {
                    showDialog(qrInfo.errorMessage, LocaleManager.translate("PSN_NA_056"),
                            (dialog, which) -> cancelAndReset(dialog));
                }
            }
        });

        {
            // Sizes the preview to the surface width and height from the intent, both as the
            // layout size and as the holder's buffer size.
            final RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            param.width = surfaceW;
            param.height = surfaceH;
            surfaceView.getHolder().setFixedSize(surfaceW, surfaceH);
            surfaceView.setLayoutParams(param);
        }
        {
            final RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            // The content area gets the height left over below the camera. For example, screenHeight
            // 1600 and surfaceH 1000 give 600.
            param.height = AppConfig.screenHeight - surfaceH;
            contentLayout.setLayoutParams(param);
        }
        // The web side receives "qrOpen" here and "qrClose" in onDestroy.
        registerQrReceiver();
        WebEventBridge.triggerQrCodeEvent("qrOpen", "true");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is logged and ignored so that the qrClose event is still sent.
            unregisterReceiver(qrReceiver);
        } catch (final IllegalArgumentException e) {
            Logger.error("qrReceiver exception");
        }
        WebEventBridge.triggerQrCodeEvent("qrClose", "true");
    }

    protected void onPause() {
        super.onPause();
        Logger.error("QRCodeScanActivity onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.error("QRCodeScanActivity onRestart");
        // On M or later, if hasRevokedPermission is true, the whole app is restarted instead
        // of this screen resuming.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionHelper.hasRevokedPermission(this)) {
            AppUtils.restartApp(this, 0);
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.error("QRCodeScanActivity onResume");

        // Same revoked-permission check as onRestart, so it also applies when the screen resumes
        // without restarting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionHelper.hasRevokedPermission(this)) {
            AppUtils.restartApp(this, 0);
            return;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.error("QRCodeScanActivity onStop");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Refreshes PermissionHelper's permission states when the screen stops, on API 23 and
            // later.
            PermissionHelper.updateAllPermissionStates(this);
        }

    }

    /**
     * Shows a one-button dialog whose button runs the callback. Any dismissal, including a back
     * press or the button itself, also runs cancelAndReset, so scanning resumes however the dialog
     * closes.
     */
    public void showDialog(final String msg, final String okBtn, final DialogInterface.OnClickListener callback) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setMessage(msg);
        alert.setPositiveButton(okBtn, callback);
        alert.setOnDismissListener((dialog) -> cancelAndReset(dialog));
        alert.show();
    }
}
