/*
 * Parses a reply carrying the last phonebook sync date, keeping the raw text and, on a true
 * result, the date from the data object.
 */
package api;

import app.core.JsonUtils;

import app.net.FormRequest;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.ErrorReporter;

import app.util.Logger;

public class SyncDateRequest extends FormRequest {
    /**
     * Stays null when the result is false or parsing fails, unlike the "" default used by
     * FriendAddRequest.
     */
    public String lastPbSyncDate;
    public String response;

    @Override
    public void onResponse(String strResult) {
        Logger.warn("result:" + strResult);
        // Kept before parsing, so malformed replies are still available to the caller.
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
