/*
 * Sends an upload as a multipart request to the native endpoint with device info. It records the
 * raw reply and whether the server's result flag was true.
 */
package api;

import android.content.Context;

import app.core.AppConfig;
import app.core.AppUtils;

import app.net.MultipartRequest;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.ErrorReporter;

import app.util.Logger;

/**
 * Uploads images as a multipart request; callbackId is the picker call's callback id, under which
 * the pick waits for this upload's result.
 */
public class UploadRequest extends MultipartRequest {
    public final String callbackId;
    public String message;
    public String response;
    public boolean success;

    public UploadRequest(Context context, String callbackId) {
        init(context, AppConfig.nativeUrl, 10003);
        this.callbackId = callbackId;
        AppUtils.addDeviceInfoParams(context, this, true, false);
        addParam("api", "upload");
    }

    @Override
    public void onResponse(String strResult) {
        Logger.error("result:" + strResult);
        // Reset to false at the start of each response so a parse failure reports failure instead
        // of an earlier value.
        this.success = false;
        this.response = strResult;
        try {
            JSONObject rootJson = new JSONObject(strResult);
            // getBoolean throws when "result" is missing or not boolean. The catch then leaves
            // success false.
            this.success = rootJson.getBoolean("result");
        } catch (JSONException e) {
            ErrorReporter.getInstance().reportException(e);
            Logger.error(e.toString());
        }
    }
}
