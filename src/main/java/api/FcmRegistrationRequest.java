/*
 * Registers a device push registration id with the native endpoint for a user. It sends the device
 * key, platform, model, OS and app version with the id, and only logs the reply.
 */
package api;

import android.content.Context;
import android.os.Build;

import app.core.AppConfig;
import app.core.AppUtils;

import app.net.FormRequest;

import app.util.DeviceUtils;
import app.util.Logger;

public class FcmRegistrationRequest extends FormRequest {
    public String regId;

    public FcmRegistrationRequest(Context context, int nUserIdx, String registration) {
        init(context, AppConfig.nativeUrl, 10004);
        AppUtils.addDeviceInfoParams(context, this, true, false);
        addParam("api", "reg_device");
        addParam("user_idx", Integer.toString(nUserIdx));
        addParam("device_key", AppUtils.getDeviceIdentifier(context));
        addParam("type", "Android");
        addParam("reg_id", registration);
        addParam("model", DeviceUtils.getDeviceModel());
        addParam("os_ver", Build.VERSION.RELEASE);
        addParam("app_ver", DeviceUtils.getVersionName(context, null));
        // The id is kept on the request so the caller can see which registration this call sent.
        this.regId = registration;
        this.readDelay = 10;
        Logger.error("ApiFCMRegistration_send : " + nUserIdx + " : " + registration);
    }

    @Override
    public void onResponse(String strResult) {
        // Nothing is parsed, so success or failure of the registration is not recorded on this
        // object.
        Logger.error("ApiFCMRegistration_result : " + strResult);
    }
}
