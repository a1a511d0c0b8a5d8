/*
 * Asks the native endpoint for app version details, sending device info and the "app_version" api
 * name, and keeps the reply's data object in the public field data for the caller to read after
 * the response is handled.
 */
package api;

import android.content.Context;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.JsonUtils;

import app.net.FormRequest;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.ErrorReporter;

import app.util.Logger;

public class AppVersionRequest extends FormRequest {
    public JSONObject data;

    public AppVersionRequest(Context context) {
        init(context, AppConfig.nativeUrl, 20002);
        AppUtils.addDeviceInfoParams(context, this, false, false);
        addParam("api", "app_version");
    }

    @Override
    public void onResponse(String strResult) {
        Logger.error("ApiAppVersion : " + strResult);
        try {
            JSONObject rootJson = new JSONObject(strResult);
            // data is set only when the reply's result flag is true. A false result or unparsable
            // text leaves it null, so callers must check for null.
            if (JsonUtils.getBoolean(rootJson, "result")) {
                this.data = JsonUtils.getJsonObject(rootJson, "data");
            }
        } catch (JSONException e) {
            ErrorReporter.getInstance().reportException(e);
            Logger.error(e.toString());
        }
    }
}
