/*
 * Fetches store information from the store endpoint with an auth key. A successful reply is
 * persisted whole in PrefStore, after which the store location manager is asked to load its
 * stores.
 */
package api;

import android.content.Context;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.JsonUtils;
import app.core.PrefStore;

import app.bridge.StoreLocationManager;

import app.net.NetRequest;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.ErrorReporter;

import app.util.Logger;

public class StoreInfoRequest extends NetRequest {
    public boolean success;

    public StoreInfoRequest(Context context) {
        init(context, AppConfig.storeUrl, 40001);
        // Uses NetRequest, not a form request, and sends the auth key instead of the device info
        // parameters the other requests add.
        AppUtils.sendWithAuthKey(this, true);
    }

    @Override
    public void onResponse(String strResult) {
        Logger.error("ApiSSStoreInfo : " + strResult);
        try {
            JSONObject rootJson = new JSONObject(strResult);
            boolean bResult = JsonUtils.getBoolean(rootJson, "result");
            this.success = bResult;
            if (bResult) {
                JSONObject dataJson = JsonUtils.getJsonObject(rootJson, "data");
                // A true result with no data object returns early. success stays true, but nothing
                // is saved or loaded.
                if (dataJson == null) {
                    return;
                }
                // Saves the full root JSON, including the result flag, not only the data object.
                PrefStore.getInstance().setSssStoreInfo(rootJson.toString());
                StoreLocationManager.getInstance().ensureStoresLoaded();
            }
        } catch (JSONException e) {
            ErrorReporter.getInstance().reportException(e);
            Logger.error(e.toString());
        }
    }
}
