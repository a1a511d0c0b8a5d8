/*
 * Asks the native endpoint for the badge count of one user and stores the badge string from a
 * successful reply. It also holds a push data map that the caller sets.
 */
package api;

import android.content.Context;

import app.core.AppConfig;
import app.core.AppUtils;

import java.util.Map;

import app.net.FormRequest;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.ErrorReporter;

import app.util.Logger;

public class BadgeCountRequest extends FormRequest {
    public String badge;
    public Map<String, String> pushData;

    public BadgeCountRequest(Context context, int userIdx) {
        init(context, AppConfig.nativeUrl, 10005);
        AppUtils.addDeviceInfoParams(context, this, true, false);
        addParam("api", "badge_count40");
        addParam("user_idx", Integer.toString(userIdx));
    }

    @Override
    public void onResponse(String strResult) {
        Logger.warn(strResult);
        try {
            JSONObject rootJson = new JSONObject(strResult);
            Logger.error("ApiBadge22 : " + strResult);
            // has() is checked first so a reply without "result" skips the block instead of
            // throwing. A missing data object or badge key still throws JSONException, which is
            // caught, so badge stays null.
            if (rootJson.has("result") && rootJson.getBoolean("result")) {
                this.badge = rootJson.getJSONObject("data").getString("badge");
            }
        } catch (JSONException e) {
            ErrorReporter.getInstance().reportException(e);
            Logger.error(e.toString());
        }
    }

    /**
     * Only stores the map; nothing in this class reads pushData.
     */
    public void setPushData(Map<String, String> pushData) {
        this.pushData = pushData;
    }
}
