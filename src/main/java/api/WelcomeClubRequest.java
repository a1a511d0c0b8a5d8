/*
 * Asks the native endpoint whether a user is welcomed into a club. It keeps the club payload and a
 * caller tag so the result can be matched back to its origin, and sets joined from the reply.
 */
package api;

import android.content.Context;

import app.core.AppConfig;
import app.core.AppUtils;

import model.NotificationPayload;

import app.net.FormRequest;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.ErrorReporter;

import app.util.Logger;

public class WelcomeClubRequest extends FormRequest {
    public NotificationPayload club;
    public String tag;
    public boolean joined;

    public WelcomeClubRequest(Context context, int userIdx, NotificationPayload club, String tag) {
        init(context, AppConfig.nativeUrl, 20001);
        AppUtils.addDeviceInfoParams(context, this, true, false);
        addParam("api", "app_welcome_club");
        addParam("useridx", Integer.toString(userIdx));
        // club must be non-null; its id is read here, so a null club throws before the request is
        // built.
        addParam("clubidx", Integer.toString(club.id));
        this.club = club;
        this.tag = tag;
        // joined starts false so any failure path reads as not joined.
        this.joined = false;
    }

    @Override
    public void onResponse(String strResult) {
        Logger.warn(strResult);
        try {
            JSONObject rootJson = new JSONObject(strResult);
            if (rootJson.has("result") && rootJson.getBoolean("result")) {
                // The data field itself is the boolean. A non-boolean value throws JSONException,
                // which is caught and leaves joined false.
                this.joined = rootJson.getBoolean("data");
            }
        } catch (JSONException e) {
            ErrorReporter.getInstance().reportException(e);
            Logger.error(e.toString());
        }
    }
}
