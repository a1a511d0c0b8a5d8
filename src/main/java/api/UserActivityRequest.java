/*
 * Reports a user's activity to the native endpoint with device info and the user index, and only
 * logs the reply.
 */
package api;

import android.content.Context;

import app.core.AppConfig;
import app.core.AppUtils;

import app.net.FormRequest;

import app.util.Logger;

public class UserActivityRequest extends FormRequest {
    public UserActivityRequest(Context context, int userIdx) {
        init(context, AppConfig.nativeUrl, 10014);
        AppUtils.addDeviceInfoParams(context, this, true, false);
        addParam("api", "save_user_activity");
        addParam("user_idx", Integer.toString(userIdx));
    }

    @Override
    public void onResponse(String strResult) {
        Logger.warn(strResult);
    }
}
