/*
 * Sends a user's friend list, as JSON text, to the native endpoint. It keeps both the raw reply
 * and the last phonebook sync date from a successful result.
 */
package api;

import android.content.Context;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.net.FormRequest;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.ErrorReporter;

import app.util.Logger;

public class FriendAddRequest extends FormRequest {
    /**
     * Starts as an empty string, not null, so callers get "" when the call fails or result is
     * false.
     */
    public String lastPbSyncDate = "";
    public String response;

    public FriendAddRequest(Context context, int nUserIdx, String jsonFriendList) {
        init(context, AppConfig.nativeUrl, 10007);
        AppUtils.addDeviceInfoParams(context, this, true, false);
        addParam("api", "friend_add");
        addParam("idx", Integer.toString(nUserIdx));
        // Only the URLEncoder.encode call in the log line can throw UnsupportedEncodingException.
        // The parameter itself is added as raw JSON text before that point.
        try {
            addParam("friend_list", jsonFriendList);
            Logger.error("friend_list : " + URLEncoder.encode(jsonFriendList, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            ErrorReporter.getInstance().reportException(e);
            Logger.error(e.toString());
        }
    }

    @Override
    public void onResponse(String strResult) {
        Logger.error("result:" + strResult);
        // The raw text is saved before parsing, so it is still available when the JSON is
        // malformed.
        this.response = strResult;
        try {
            JSONObject rootJson = new JSONObject(strResult);
            Logger.debug("RESULT [ " + rootJson.toString() + " ]");
            boolean bResult = JsonUtils.getBoolean(rootJson, "result");
            if (bResult) {
                JSONObject dataJson = JsonUtils.getJsonObject(rootJson, "data");
                this.lastPbSyncDate = JsonUtils.getString(dataJson, "last_pb_sync_date");
            }
        } catch (JSONException e) {
            ErrorReporter.getInstance().reportException(e);
            Logger.error(e.toString());
        }
    }
}
