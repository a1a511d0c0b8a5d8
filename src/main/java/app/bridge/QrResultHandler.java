/*
 * Handles the QR messages that come from the web layer. One path broadcasts a QR generation result
 * inside the app; the other forwards a QR request to a QrRequestSender and then opens the scanner.
 * A single dispatcher is created along with the singleton and reused for every request. Opening
 * the scanner depends on camera permission; when it is missing, the work continues in
 * PermissionHelper's result handler under code 150.
 */
package app.bridge;

import android.content.Intent;
import android.os.Build;

import com.zenvotix.rawady.zenvotix.MainActivity;

import model.QrRequestSender;

import app.core.JsonUtils;
import app.core.WebBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QR 코드 인식/생성 결과 처리 핸들러
 */
public class QrResultHandler {

    private QrRequestSender dispatcher;

    private static class SingletonHolder {
        private static final QrResultHandler INSTANCE = new QrResultHandler();
    }

    private QrResultHandler() {
        dispatcher = new QrRequestSender();
    }

    public static QrResultHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * QR 생성 결과 처리 (Broadcast)
     */
    public void sendQrResultBroadcast(
        MainActivity activity,
        JSONObject json
    ) throws JSONException {
        // Accepts the fields either nested under "params" or at the top level.
        JSONObject params = JsonUtils.getJsonObject(json, "params");
        if (params != null) {
            json = params;
        }
        boolean result = JsonUtils.getBoolean(json, "result");
        String error = JsonUtils.getString(json, "error");
        // Receivers listen for the "qrData" action. "complete" is sent as the string "true" or
        // "false", and "error" is only added on failure.
        Intent intent = new Intent("qrData");

        if (result) {
            intent.putExtra("complete", "true");
        } else {
            intent.putExtra("complete", "false");
            intent.putExtra("error", error);
        }

        activity.sendBroadcast(intent);
    }

    /**
     * Dispatcher 접근
     */
    public QrRequestSender getDispatcher() {
        return dispatcher;
    }

    /**
     * readQRCode 처리
     */
    public void handleQrRequest(JSONObject json, String callbackKey) {
        JSONObject params = JsonUtils.getJsonObject(json, "params");
        if (params != null) {
            json = params;
        }
        // "ri" is used when the message has no type.
        String type = JsonUtils.getString(json, "type", "ri");
        JSONObject qrInfo = JsonUtils.getJsonObject(json, "qr_info");

        // The request is sent before the permission check, so it goes out even when the scanner
        // cannot open yet.
        dispatcher.send(type, qrInfo);

        // 카메라 권한이 없으면 요청 후 결과 콜백에서 스캐너를 연다
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean granted = PermissionHelper.requestCameraOnly(
                new PermissionHelper.PermissionRequest(callbackKey),
                150
            );
            // When the camera is not yet granted, the scanner is opened later by
            // PermissionHelper's code 150 case after the user allows it.
            if (!granted) return;
        }

        // Below M, runtime permissions do not exist, so the scanner opens directly.
        WebBridge.getInstance().openQrScanner();
    }
}
