/*
 * Connects native events to the page in MainWebView by running JavaScript in it, mostly through
 * triggerEvent, which calls window.triggerEvent with quoted name and JSON arguments. The ready
 * flag gates delivery: events triggered before the page is ready are dropped, so some callers keep
 * their value in AppConfig or WelcomeManager instead. Scripts given to addPendingScript run in
 * order when setReady moves ready from false to true. Location reports are built by
 * getCurrentPosition, which turns permission, GPS state and the tracker's last fix into a status
 * code and saves the JSON in PrefStore. initCurrentPosition rebuilds a fix from that saved JSON
 * when the tracker has none.
 */
package app.bridge;

import android.Manifest;
import android.location.Location;
import android.os.Build;

import com.zenvotix.rawady.zenvotix.PersonalApplication;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.GpsTracker;
import app.core.JsonUtils;
import app.core.PrefStore;
import app.jsbridge.CallbackRegistry;
import app.jsbridge.MainWebView;
import app.util.DeviceUtils;
import app.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class WebEventBridge {
    /**
     * A text summary of the last reported fix, or "null" when there was none. A local variable in
     * getCurrentPosition shares this name, so that method writes to it with the class name.
     */
    private static String lastLocation = "";
    /**
     * Scripts wait here until the next time ready changes from false to true, even if they are
     * added while the page is already ready.
     */
    private static ArrayList<String> pendingScripts = new ArrayList<>();
    private static boolean ready = false;

    // 위치 정보 요청값 만들기
    public static String getCurrentPosition(int resultCode, int caddieMode) {
        Location lastLocation = GpsTracker.getInstance().getLastLocation();
        boolean statusGPS = DeviceUtils.isGpsEnabled(PersonalApplication.getCurrentActivity());
        boolean permission = true;
        // Before Android M there are no runtime permissions, so permission stays true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = PermissionHelper.isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        Logger.error("getCurrentPosition : " + lastLocation);

        int code = resolveLocationCode(permission, statusGPS, lastLocation, resultCode);

        Logger.error("getCurrentPosition : " + code + ", " + lastLocation);

        JSONObject json = new JSONObject();

        try {
            // The coords block is added only for code 0, and code 0 needs a non-null fix, so the
            // getters below cannot hit a null fix.
            if (code == 0) {
                JSONObject data = new JSONObject();
                data.put("latitude", lastLocation.getLatitude());
                data.put("longitude", lastLocation.getLongitude());
                data.put("altitude", lastLocation.getAltitude());
                data.put("accuracy", lastLocation.getAccuracy());
                // altitudeAccuracy and heading are always sent as 0.
                data.put("altitudeAccuracy", 0);
                data.put("heading", 0);
                data.put("speed", lastLocation.getSpeed());
                data.put("pvd",lastLocation.getProvider());
                json.put("coords", data);
            }
            // The timestamp is the current time in seconds when the report is built, not the time
            // of the fix, and it is 0 when there is no fix.
            json.put("timestamp", lastLocation != null ? AppUtils.currentTimeSeconds() : 0);
            json.put("caddieMode", caddieMode);
            json.put("code", code);
            json.put("permission", permission);
            json.put("status", statusGPS);
        } catch (Exception e) {
            Logger.error("getCurrentPosition : " + e.getMessage());
        }

        WebEventBridge.lastLocation = lastLocation == null ? "null" : "code:"+code+", lat:" + lastLocation.getLatitude() + ", lon:" + lastLocation.getLongitude();

        // This saved JSON lets initCurrentPosition rebuild a fix after a restart.
        PrefStore.getInstance().setLastLocation(json.toString());

        Logger.error("getCurrentPosition json.toString() : " + json.toString());

        return json.toString();
    }

    // 요청 결과, 권한, GPS 상태로 웹에 전달할 위치 코드를 정한다.
    private static int resolveLocationCode(boolean permission, boolean statusGPS, Location lastLocation, int resultCode) {
        // resultCode 1 and 2 win outright (codes 3 and 6). Otherwise missing permission gives 5
        // with GPS off or 1 with GPS on, GPS off with permission gives 4, and a missing fix or one
        // at exactly latitude 0 and longitude 0 gives 2. Only a granted, enabled, non-zero fix
        // gives 0. For example, permission granted, GPS on and a fix at 0,0 gives 2.
        int code;

        if (resultCode == 1) {
            code = 3;
        } else if (resultCode == 2) {
            code = 6;
        } else {
            if (permission == false) {
                if (statusGPS == false) {
                    code = 5;
                } else {
                    code = 1;
                }
            } else if (statusGPS == false) {
                code = 4;
            } else {
                if (lastLocation == null || (lastLocation.getLatitude() == 0 && lastLocation.getLongitude() == 0)) {
                    code = 2;
                } else {
                    code = 0;
                }
            }
        }
        return code;
    }

    public static void initCurrentPosition() {
        Location lastLocation = GpsTracker.getInstance().getLastLocation();
        Location loc;

        // The saved report is used only when the tracker has no fix, so a live fix is never
        // overwritten.
        if(lastLocation==null) {
            try {
                // If the saved JSON is missing or malformed, the exception is logged and no fix is
                // restored, but the page is still sent a report below.
                JSONObject coord = JsonUtils.getJsonObject(PrefStore.getInstance().getLastLocation(), "coords");
                double latitude = JsonUtils.getDouble(coord, "latitude");
                double longitude = JsonUtils.getDouble(coord, "longitude");
                double altitude = JsonUtils.getDouble(coord, "altitude");
                float accuracy = (float) JsonUtils.getDouble(coord, "accuracy");
                float speed = (float) JsonUtils.getDouble(coord, "speed");

                String provider = JsonUtils.getString(coord, "pvd");

                loc = new Location(provider);
                loc.setLatitude(latitude);
                loc.setLongitude(longitude);
                loc.setAltitude(altitude);
                loc.setAccuracy(accuracy);
                loc.setSpeed(speed);

                Logger.error("initCurrentPosition : " + loc);

                GpsTracker.getInstance().updateLastLocation(loc);
            } catch (Exception e) {
                Logger.error("initCurrentPosition e : " + e.getMessage());
            }
        }

        // The page always gets a report after startup, with resultCode 0, and the code shows
        // whether a fix exists.
        setCurrentPosition(0);
    }

    /**
     * Answers the web request recorded in PermissionHelper.locationRequestKey. Clearing that value
     * afterwards makes a second call return without doing anything until a new request id is
     * stored.
     */
    public static void sendLastLocation(int resultCode) {
        String uid = PermissionHelper.locationRequestKey;

        if (DeviceUtils.isNullOrEmpty(uid)) {
            return;
        }

        String lastLocationScript = getCurrentPosition(resultCode, 0);

        // The same JSON goes to the registry under the request id and is also pushed to
        // window.setCurrentPosition.
        CallbackRegistry.getInstance().unregister(uid, lastLocationScript);
        PermissionHelper.locationRequestKey = "";
        Logger.error("gpsTest - lastLocationScript param : " + lastLocationScript);
        // JSONObject.quote turns the JSON into a JavaScript string literal, so the page receives a
        // string and has to parse it.
        MainWebView.getInstance().evaluateJs("window.setCurrentPosition(" + JSONObject.quote(lastLocationScript) + ")");
    }

    public static void triggerNativeError(String eventKey, String errorMessage) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("type", eventKey);
            jsonObject.put("msg", errorMessage);
        } catch (Exception e) {
            Logger.error("nativeErrorTriggerEvent : " + e.getMessage());
        }

        triggerEvent("nativeError", jsonObject.toString());
    }

    public static boolean isReady() {
        return ready;
    }

    private static void flushPendingScripts() {
        // ready is set before the queued scripts run, so any triggerEvent they cause is delivered
        // rather than dropped.
        ready = true;
        for (String js : pendingScripts) {
            MainWebView.getInstance().evaluateJs(js);
        }
        pendingScripts.clear();
    }

    /**
     * Only a change from false to true flushes the queue. Setting true again does nothing, and a
     * change back to false lets scripts gather until the next change to true.
     */
    public static void setReady(boolean isReady) {
        if (!ready && isReady) {
            // 대기중이던 이벤트를 실행한다.
            flushPendingScripts();
        }
        ready = isReady;
    }

    public static void triggerBackButton() {
        if (!AppConfig.backButtonEnabled) {
            return;
        }

        // The page gets the back and forward history counts together with canGoBack.
        int backStackCount = MainWebView.getInstance().getBackStackCount();
        int pageCount = MainWebView.getInstance().getForwardStepCount();
        boolean canGoBack = MainWebView.getInstance().canGoBack();
        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject historyObject = new JSONObject();
            historyObject.put("back", backStackCount);
            historyObject.put("forward", pageCount);
            jsonObject.put("canGoBack", canGoBack);
            jsonObject.put("length", historyObject);
        } catch (Exception e) {
            Logger.error("setBackButtonTriggerEvent : " + e.getMessage());
        }

        triggerEvent("backButton", jsonObject.toString());
    }

    public static void setCurrentPosition(int resultCode) {
        String param = WebEventBridge.getCurrentPosition(resultCode, 0);
        MainWebView.getInstance().evaluateJs("window.setCurrentPosition(" + JSONObject.quote(param) + ")");
        Logger.error("gpsTest setCurrentPosition : " + param);
    }

    /**
     * Identical to setCurrentPosition except that caddieMode is reported as 1.
     */
    public static void setCurrentPositionCaddie(int resultCode) {
        String param = WebEventBridge.getCurrentPosition(resultCode, 1);
        MainWebView.getInstance().evaluateJs("window.setCurrentPosition(" + JSONObject.quote(param) + ")");
        Logger.error("gpsTest setCurrentPositionCaddie : " + param);
    }

    public static void updatePushStatus(boolean enabled) {
        // The boolean goes to the page as the string 'true' or 'false'.
        MainWebView.getInstance().evaluateJs("window.setPushStatus('" + enabled + "')");
    }

    public static void triggerQrCodeEvent(String eventKey, String result) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("result", result);
        } catch (Exception e) {
            Logger.error("setQRCodeTriggerEvent : " + e.getMessage());
        }

        triggerEvent(eventKey, jsonObject.toString());
    }

    /**
     * Before the page is ready, the raw JSON is stored in AppConfig.scriptFunc, and a later call
     * replaces it. Once ready, the name and param fields are sent as an event, and nothing is sent
     * if param is missing or the JSON does not parse.
     */
    public static void setScriptFunc(String json) {
        if (ready) {
            String eventName = "";
            JSONObject jsonObject = null;
            try {
                JSONObject scriptFuncObject = new JSONObject(json);
                eventName = JsonUtils.getString(scriptFuncObject, "name");
                jsonObject = JsonUtils.getJsonObject(scriptFuncObject, "param");
            } catch (Exception e) {
                Logger.error("setScriptFunc : " + e.getMessage());
            }
            if (jsonObject != null) {
                triggerEvent(eventName, jsonObject.toString());
            }
        } else {
            AppConfig.scriptFunc = json;
        }
        Logger.error("Global.scriptFunc : " + AppConfig.scriptFunc);
    }

    /**
     * Before the page is ready, only the newest URL is kept in AppConfig.shareUrl.
     */
    public static void setShareUrl(String message) {
        if (ready) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("url", message);
            } catch (Exception e) {
                Logger.error("setShareUrl : " + e.getMessage());
            }
            triggerEvent("share", jsonObject.toString());
        } else {
            AppConfig.shareUrl = message;
        }
        Logger.error("Global.shareUrl : " + AppConfig.shareUrl);
    }

    public static void triggerMenu() {
        // The stored active club index is sent to the page as a menu update, or kept in
        // WelcomeManager until the page is ready.
        int index = PrefStore.getInstance().getWelcomeClub();
        if (ready) {
            triggerWelcome("menu", index);
        } else {
            WelcomeManager.getInstance().setWelcomeIndex(index);
        }
    }

    /**
     * Before the page is ready, "popup" saves the club index as the welcome state and "menu" saves
     * it as the welcome index. Any other type is dropped.
     */
    public static void triggerWelcome(String type, int clubIdx) {
        if (ready) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", type);
                jsonObject.put("clubIdx", clubIdx);
            } catch (Exception e) {
                Logger.error("setWelcomeTriggerEvent : " + e.getMessage());
            }
            triggerEvent("welcome", jsonObject.toString());
        } else {
            if ("popup".equals(type)) {
                WelcomeManager.getInstance().setWelcomeState(clubIdx);
            } else if ("menu".equals(type)) {
                WelcomeManager.getInstance().setWelcomeIndex(clubIdx);
            }
        }
    }

    /**
     * Events triggered before the page is ready are discarded, not queued.
     */
    public static void triggerEvent(String eventName, String json) {
        if (!ready) {
            return;
        }

        String script = "window.triggerEvent(" + JSONObject.quote(eventName) + ", " + JSONObject.quote(json) + ")";
        MainWebView.getInstance().evaluateJs(script);
    }

    /*
     * Pending script을 등록하는 메소드
     */
    public static void addPendingScript(String script) {
        pendingScripts.add(script);
    }
}
