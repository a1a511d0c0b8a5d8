/*
 * Finds a stored store near the device's last GPS fix and tells the web layer about it, and relays
 * messages between the main and secondary web views. init must run before anything else because it
 * creates the store map and the shared message object. ensureStoresLoaded fills the map from
 * PrefStore once, findNearbyStore picks a store within maxDistance and records the result in
 * nearStoreState and distanceMeters, and checkNearbyStore sends it as a "nearStoreExist" event.
 * Once a store has been reported, nearStoreState stays nonzero until init runs again.
 */
package app.bridge;

import android.location.Location;
import android.util.SparseArray;

import com.zenvotix.rawady.zenvotix.MainActivity;

import app.core.JsonUtils;
import app.core.PrefStore;
import app.core.GpsTracker;
import app.core.WebBridge;
import app.util.Logger;

import app.jsbridge.MainWebView;
import app.jsbridge.SssWebView;

import model.StoreInfo;
import model.WebMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 가장 가까운 스토어 위치 관리자
 */
public class StoreLocationManager {

    /**
     * Reused by every call, so its fields always reflect the most recent parse.
     */
    private WebMessage jsMessage;
    private SparseArray<StoreInfo> storeMap;
    /**
     * 0 means no store found yet, 1 means within minDistance and 2 means within maxDistance only.
     */
    private int nearStoreState;
    private int distanceMeters;
    private int minDistance = 200;
    private int maxDistance = 1000;

    private static class SingletonHolder {
        private static final StoreLocationManager INSTANCE = new StoreLocationManager();
    }

    private StoreLocationManager() {}

    public static StoreLocationManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void loadStores(JSONObject data) throws JSONException {
        if (data == null) return;
        // The old list is cleared first, so a reload fully replaces it.
        storeMap.clear();

        JSONArray jsonArray = JsonUtils.getJsonArray(data, "storeList");
        int length = jsonArray.length();

        for (int i = 0; i < length; i++) {
            JSONObject storeJson = jsonArray.getJSONObject(i);
            StoreInfo storeInfo = new StoreInfo();
            storeInfo.parse(storeJson);
            // A store is keyed by its id, so a duplicate id replaces the earlier entry.
            storeMap.append(storeInfo.id, storeInfo);
        }

        // Missing bounds fall back to 200 and 1000 metres.
        minDistance = JsonUtils.getInt(data, "minDistance", 200);
        maxDistance = JsonUtils.getInt(data, "maxDistance", 1000);
    }

    public void checkNearbyStore() {
        Location location = GpsTracker.getInstance().getLastLocation();
        // Returns quietly without a GPS fix or before the web side is ready, so no event is lost
        // to an unready page.
        if (location == null || !WebEventBridge.isReady()) return;

        ensureStoresLoaded();
        StoreInfo store = findNearbyStore();
        if (store == null) return;

        String jsonString = store.json.toString();
        try {
            // A fresh copy is built so that adding "distance" does not change the stored store
            // JSON.
            JSONObject json = new JSONObject(jsonString);
            json.put("distance", distanceMeters);
            WebEventBridge.triggerEvent("nearStoreExist", json.toString());
        } catch (Exception ex) {
            Logger.error("checkLocationSSStore : " + ex.getMessage());
        }
    }

    public StoreInfo findNearbyStore() {
        // After one hit, every later call returns null until init resets the state.
        if (nearStoreState != 0) return null;
        Location location = GpsTracker.getInstance().getLastLocation();
        Location storeLocation = new Location("storeLocation");

        // SparseArray iterates in ascending key order, so this returns the first store by id
        // within maxDistance, which need not be the closest one.
        for (int index = 0, count = storeMap.size(); index < count; index++) {
            StoreInfo storeInfo = storeMap.get(storeMap.keyAt(index));
            storeLocation.setLatitude(storeInfo.latitude);
            storeLocation.setLongitude(storeInfo.longitude);

            float distance = storeLocation.distanceTo(location);
            if (distance < maxDistance) {
                // With the defaults, a distance of 150 m sets state 1 and 350 m sets state 2; a
                // distance of exactly 1000 m is skipped because the comparison is strict.
                nearStoreState = (distance < minDistance) ? 1 : 2;
                distanceMeters = (int) distance;
                return storeInfo;
            }
        }

        return null;
    }

    public void init() {
        jsMessage = new WebMessage();
        storeMap = new SparseArray<>();
        // Resetting to 0 allows findNearbyStore to report a store again.
        nearStoreState = 0;
    }

    public void ensureStoresLoaded() {
        // Loads only when the map is empty, so stores load once per init.
        if (storeMap.size() > 0) return;

        JSONObject storeInfo = PrefStore.getInstance().getSssStoreInfo();
        if (storeInfo == null) return;

        try {
            loadStores(JsonUtils.getJsonObject(storeInfo, "data"));
        } catch (JSONException exception) {
            Logger.error("loadStoreInfo : " + exception.getMessage());
        }
    }

    public void handleWebMessage(MainActivity activity, JSONObject params) throws JSONException {
        // Unknown actions fall through the switch and do nothing.
        jsMessage.parse(1, params);

        switch (jsMessage.action) {
            case "changeView":
                // Calls the named function on the main web view with the parsed params, then
                // closes the secondary web view.
                MainWebView.getInstance().evaluateJs("window." + jsMessage.function + "(" + jsMessage.params + ")");
                SssWebView.getInstance().close();
                break;
            case "sendShareInfo":
                WebBridge.getInstance().shareFromJs(params);
                break;
            case "readQRCode":
                // An empty callback key is stored with the camera request if a permission dialog
                // is needed.
                QrResultHandler.getInstance().handleQrRequest(params, "");
                break;
            case "readQRCodeComplete":
                QrResultHandler.getInstance().sendQrResultBroadcast(activity, params);
                break;
        }
    }

    public void notifyWebView(JSONObject params) {
        // Mode 0 here versus 1 in handleWebMessage; the result is evaluated in the secondary web
        // view, which is then shown.
        jsMessage.parse(0, params);
        SssWebView.getInstance().evaluateJs("window." + jsMessage.function + "(" + jsMessage.params + ")");
        SssWebView.getInstance().show();
    }
}
