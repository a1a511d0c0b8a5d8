/*
 * Runs one call from the web page's JavaScript on the native side. The caller builds the task,
 * fills in the function name, the JSON parameter string and a reply key through setRequest, and
 * then executes run. run turns the name into a command number and sends it to a singleton helper.
 * Replies go back as callback.onResult(key, json), either right away or later through handlers
 * that were registered in CallbackRegistry under the same key. Every path through run ends in
 * callback.onEvent(this), and the post_msg path also calls it.
 */
package app.jsbridge;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import app.bridge.PermissionHelper;
import app.bridge.QrResultHandler;
import app.bridge.StoreLocationManager;
import app.bridge.TtsManager;
import app.bridge.WebEventBridge;
import app.bridge.WelcomeManager;

import com.zenvotix.rawady.zenvotix.MainActivity;
import com.zenvotix.rawady.zenvotix.PersonalApplication;

import app.core.AirbridgeTracker;
import app.core.AnalyticsHelper;
import app.core.AppConfig;
import app.core.AppUtils;
import app.core.BrazeBridge;
import app.core.GpsTracker;
import app.core.ImagePickerBridge;
import app.core.JsonUtils;
import app.core.LocaleManager;
import app.core.PrefStore;
import app.core.ShakeDetector;
import app.core.StepCounter;
import app.core.StepHistoryHelper;
import app.core.WebBridge;

import app.model.StepRecord;

import app.ui.IntroScreen;
import app.ui.ToastHelper;

import java.util.List;

import org.json.JSONObject;

import app.util.DeviceUtils;
import app.util.Logger;

// JavaScript → Native 브릿지 호출을 처리하는 작업
public class JsNativeCallTask implements Runnable {

    /**
     * Context for device queries such as version name, connectivity and GPS state, and the
     * activity that starts external ACTION_VIEW intents and QR and store handlers.
     */
    private final MainActivity activity;
    /**
     * Used two ways: onResult(key, json) answers a request, and onEvent(this) reports that run has
     * finished. The same object is also handed to CallbackRegistry and to helpers so that answers
     * can arrive after run returns.
     */
    private final MainActivity.WebListener callback;

    /**
     * The constructor fills only the context, the callback and the logging fields. setRequest must
     * run before run, because run reads funcName outside the try block.
     */
    public JsNativeCallTask(MainActivity activity, MainActivity.WebListener callback, String tag, int index) {
        this.activity = activity; // 액티비티 참조
        this.callback = callback; // 응답 전송용 콜백

        // tag and index only prefix the log line written at the start of run.
        this.tag = tag; // 디버깅용 태그
        this.index = index; // 로그 추적용 인덱스
    }

    // JS 요청 함수명
    private String funcName;

    // 전달된 JSON 파라미터
    private String param;

    // 요청과 응답을 구분하기 위한 키 (identifier)
    private String key;

    // 디버깅용 태그와 인덱스
    private String tag;
    private int index;

    // 네이티브 함수에 전달할 요청 데이터를 설정
    public void setRequest(String func, String param, String key) {
        // The key is echoed in every onResult reply. It is also the lookup key under which
        // deferred handlers are registered, so the page can match an answer to its request.
        this.funcName = func;
        this.param = param;
        this.key = key;
    }

    // 작업 수행 (브릿지 함수 실행)
    public void run() {

        // 로그 기록
        Logger.warn(tag + '_' + index + " - jsToNative func run: " + funcName + ", key: " + key + ", param: " + param);

        // WebEventBridge 초기화 (준비되지 않았다면)
        if (!WebEventBridge.isReady()) {
            // Any incoming call, even one with an unknown name, sets the bridge's ready flag the
            // first time through.
            WebEventBridge.setReady(true);
        }

        // post_msg는 별도 처리
        if (funcName.equals("post_msg")) {
            // post_msg is handled before JSON parsing. The raw param string goes through unparsed,
            // and onEvent is called here directly because the finally block below is never reached
            // on this path.
            MainWebView.getInstance().postMessage(param, key);
            callback.onEvent(this);
            return;
        }

        // Because of the try/finally, onEvent fires after every early return inside the command
        // switch, including the returns that leave a permission prompt pending.
        try {
            // JSON 파싱
            JSONObject params = DeviceUtils.isNullOrEmpty(param) ? null : new JSONObject(param);

            // 함수명을 명령 번호로 변환
            int cmd = -1;
            // Names match exactly and case-sensitively: "toast" becomes 1 and "postMessage"
            // becomes 3, while "post_msg" was already handled above. Any name not listed keeps cmd
            // at -1 and falls to the default branch.
            switch (funcName) {
                case "done_logout":
                    cmd = 0;
                    break;
                case "toast":
                    cmd = 1;
                    break;
                case "windowOpen":
                    cmd = 2;
                    break;
                case "postMessage":
                    cmd = 3;
                    break;
                case "windowClose":
                    cmd = 4;
                    break;
                case "photo_upload":
                    cmd = 5;
                    break;
                case "photo_upload_complete":
                    cmd = 6;
                    break;
                case "contact_list":
                    cmd = 7;
                    break;
                case "phone_number":
                    cmd = 8;
                    break;
                case "badge":
                    cmd = 9;
                    break;
                case "sms_share":
                    cmd = 10;
                    break;
                case "sns_share":
                    cmd = 11;
                    break;
                case "app_version":
                    cmd = 12;
                    break;
                case "call_browser":
                    cmd = 13;
                    break;
                case "friend_add":
                    cmd = 14;
                    break;
                case "rotate":
                    cmd = 15;
                    break;
                case "change_host":
                    cmd = 16;
                    break;
                case "fgn_browser":
                    cmd = 17;
                    break;
                case "login":
                    cmd = 18;
                    break;
                case "close_intro":
                    cmd = 19;
                    break;
                case "false_exit":
                    cmd = 20;
                    break;
                case "setPushStatus":
                    cmd = 21;
                    break;
                case "keypad_close":
                    cmd = 22;
                    break;
                case "setConfig":
                    cmd = 23;
                    break;
                case "permissionStatus":
                    cmd = 24;
                    break;
                case "friendAutoSync":
                    cmd = 25;
                    break;
                case "readQRCode":
                    cmd = 26;
                    break;
                case "readQRCodeComplete":
                    cmd = 27;
                    break;
                case "copyClipBoard":
                    cmd = 28;
                    break;
                case "remove_application_cache":
                    cmd = 29;
                    break;
                case "network_status":
                    cmd = 30;
                    break;
                case "movie_active":
                    cmd = 31;
                    break;
                case "naviControll":
                    cmd = 32;
                    break;
                case "sendShareInfo":
                    cmd = 33;
                    break;
                case "setupPushInfo":
                    cmd = 34;
                    break;
                case "getCurrentPosition":
                    cmd = 35;
                    break;
                case "setHistoryClear":
                    cmd = 36;
                    break;
                case "testWelcomeInfo":
                    cmd = 37;
                    break;
                case "appCacheProgress":
                    cmd = 38;
                    break;
                case "availableScreenShot":
                    cmd = 39;
                    break;
                case "moveSnsLink":
                    cmd = 40;
                    break;
                case "checkInstall":
                    cmd = 41;
                    break;
                case "scorecard":
                    cmd = 42;
                    break;
                case "setShakeType":
                    cmd = 43;
                    break;
                case "setBrazeEvent":
                    cmd = 44;
                    break;
                case "setAmplitudeEvent":
                    cmd = 45;
                    break;
                case "setAirbridgeEvent":
                    cmd = 46;
                    break;
                case "changeCountry":
                    cmd = 47;
                    break;
                case "changeLang":
                    cmd = 48;
                    break;
                case "getLang":
                    cmd = 49;
                    break;
                case "getCountry":
                    cmd = 50;
                    break;
                case "setCaddieMode":
                    cmd = 51;
                    break;
                case "getHourStepList":
                    cmd = 52;
                    break;
                case "isContinueSteps":
                    cmd = 53;
                    break;
                case "playTTS":
                    cmd = 54;
                    break;
                case "isContinueGPS":
                    cmd = 55;
                    break;
                case "loadingComplete":
                    cmd = 56;
                    break;
                case "sssEvent":
                    cmd = 57;
                    break;
                case "personalEvent":
                    cmd = 58;
                    break;
                case "changeSSStoreHost":
                    cmd = 59;
                    break;
                case "getSSStoreHost":
                    cmd = 60;
                    break;
                case "getWebScale":
                    cmd = 61;
                    break;
                case "sendSMSMessage":
                    cmd = 62;
                    break;
            }

            // 실제 네이티브 호출 분기 처리 (권한 요청 여부 포함)
            switch (cmd) {
                case 0:
                    // done_logout ignores params and only resets the session.
                    WebBridge.getInstance().resetSession();
                    break;
                case 1:
                    String msg = JsonUtils.getString(params, "msg");
                    WebBridge.getInstance().showToast(msg);
                    break;
                case 2:
                    // windowOpen defaults showHeader and anim to true when they are absent. Unlike
                    // call_browser, it always marks the browser to close on exit and never closes
                    // the proxy.
                    String openUrl = JsonUtils.getString(params, "url");
                    boolean showTopHeader = JsonUtils.getBoolean(params, "showHeader", true);
                    boolean useAnimation = JsonUtils.getBoolean(params, "anim", true);
                    ForegroundBrowser.getInstance().show(openUrl, showTopHeader, useAnimation);
                    ForegroundBrowser.getInstance().setCloseOnExit(true);
                    ForegroundBrowser.getInstance().setCloseProxyOnExit(false);

                    break;
                case 3:
                    String postMsg = JsonUtils.getString(params, "msg");
                    String postOrigin = JsonUtils.getString(params, "origin");
                    // postMessage forwards msg and origin to the foreground browser. This is a
                    // different path from post_msg, which targets the main web view.
                    ForegroundBrowser.getInstance().postWebMessage(postMsg, postOrigin);
                    break;
                case 4:
                    ForegroundBrowser.getInstance().hideBrowser();
                    break;
                case 5:
                    // Registration happens even when an upload is already in progress. In that
                    // case the toast key is shown and the picker does not open.
                    CallbackRegistry.getInstance().register(key, funcName, callback);
                    if (AppConfig.uploading) {
                        ToastHelper.getInstance().showMediumKey("PSN_NA_040");
                    } else {
                        ImagePickerBridge.getInstance().openPicker(key, params, callback);
                    }
                    break;
                case 6:
                    // photo_upload_complete only records this request's key on the picker bridge
                    // and sends no reply from here.
                    ImagePickerBridge.getInstance().setCallbackId(this.key);
                    break;
                case 7:
                    // On API 23 and above, requestContacts returning false means the permission
                    // has to be asked first. The method returns with the request registered, and
                    // the contact list is not loaded here. Below API 23 the list loads straight
                    // away.
                    CallbackRegistry.getInstance().register(key, funcName, callback);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.requestContacts(new PermissionHelper.PermissionRequest(key), 116))
                        return;
                    WebBridge.getInstance().loadContactListAsync(key);
                    break;
                case 8:
                    CallbackRegistry.getInstance().register(key, funcName, callback);

                    // Same pattern as contact_list, using the phone permission request.
                    // sendPhoneInfo runs only when the permission check passes or the device is
                    // below API 23.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.requestPhone(new PermissionHelper.PermissionRequest(key), 111))
                        return;

                    WebBridge.getInstance().sendPhoneInfo(key, true);
                    break;
                case 9:
                    // The badge count is always set to 0, whatever params holds.
                    WebBridge.getInstance().setBadgeCount(0);
                    break;
                case 10:
                    String smsUrl = JsonUtils.getString(params, "url");
                    // sms_share stores the url with the registration and a null callback, and then
                    // opens the contact picker with that url.
                    CallbackRegistry.getInstance().registerWithValue(key, funcName, smsUrl, null);
                    WebBridge.getInstance().pickContact(smsUrl);
                    break;
                case 11:
                    String shareUrl = JsonUtils.getString(params, "url");
                    // The share title comes from the translated "PSN_NA_043" string, and only the
                    // url is taken from params.
                    WebBridge.getInstance().shareToSns(LocaleManager.translate("PSN_NA_043"), shareUrl);
                    break;
                case 12:
                    String ver = DeviceUtils.getVersionName(activity, null);
                    // The reply is built by string concatenation with ver inserted verbatim, and
                    // "first" is always true.
                    callback.onResult(key, "{\"app_ver\":\"" + ver + "\",\"first\":true}");
                    break;
                case 13:
                    String browserUrl = JsonUtils.getString(params, "url");
                    boolean browserHeader = JsonUtils.getBoolean(params, "showHeader", true);
                    boolean browserAnimation = JsonUtils.getBoolean(params, "anim", true);
                    // call_browser leaves closeOnExit as it was. It takes closeProxyOnExit from
                    // useClose and the loading indicator from useLoading, both defaulting to
                    // false.
                    boolean closeProxyOnExit = JsonUtils.getBoolean(params, "useClose", false);
                    boolean showLoading = JsonUtils.getBoolean(params, "useLoading", false);

                    ForegroundBrowser.getInstance().show(browserUrl, browserHeader, browserAnimation);
                    ForegroundBrowser.getInstance().setCloseProxyOnExit(closeProxyOnExit);
                    ForegroundBrowser.getInstance().setShowLoading(showLoading);

                    break;
                case 14:
                    CallbackRegistry.getInstance().register(key, funcName, callback);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.requestContacts(new PermissionHelper.PermissionRequest(key), 117))
                        return;

                    // friend_add uses the same contacts-permission gate as contact_list, and on
                    // success starts an asynchronous friend send.
                    WebBridge.getInstance().sendFriendsAsync();
                    break;
                case 15:
                    boolean lands = JsonUtils.getBoolean(params, "landscape");
                    // The landscape flag is stored in AppConfig as well as applied, so later code
                    // that reads AppConfig.landscape sees the new orientation.
                    AppConfig.landscape = lands;
                    AppUtils.setLandscape(lands);
                    break;
                case 16:
                    String host = JsonUtils.getString(params, "host");
                    // A null or empty host leaves the current host unchanged.
                    if (!DeviceUtils.isNullOrEmpty(host)) {
                        WebBridge.getInstance().setHost(host);
                    }
                    break;
                case 17:
                    String fgnUrl = JsonUtils.getString(params, "url");
                    if (!DeviceUtils.isNullOrEmpty(fgnUrl)) {
                        // The url is handed to whichever external app handles ACTION_VIEW. If no
                        // app can handle it, startActivity throws ActivityNotFoundException, and
                        // the catch below only logs it.
                        Uri uri = Uri.parse(fgnUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    }
                    break;
                case 18:
                    JSONObject userInfo = JsonUtils.getJsonObject(params, "user_info");
                    // If params has no user_info object, the whole params object is used as the
                    // user info.
                    if (userInfo == null) userInfo = params;

                    // autoLogin equal to 1 takes the plain login path. Any other value, including
                    // a missing field, passes encKey and timeDiff to onLoginWithPush. Both paths
                    // then trigger the menu.
                    if (JsonUtils.getInt(params, "autoLogin") == 1) {
                        WebBridge.getInstance().onLogin(userInfo);
                    } else {
                        String pushKey = JsonUtils.getString(params, "encKey");
                        int pushInt = JsonUtils.getInt(params, "timeDiff");
                        WebBridge.getInstance().onLoginWithPush(userInfo, pushKey, pushInt);
                    }
                    WebEventBridge.triggerMenu();
                    break;
                case 19:
                    int guideIdx = JsonUtils.getInt(params, "user_idx");
                    WebBridge.getInstance().closeIntro(guideIdx);
                    // close_intro first closes the intro with user_idx, then passes this request's
                    // key and callback to triggerEvent.
                    WebBridge.getInstance().triggerEvent(key, callback);
                    break;
                case 20:
                    // false_exit hands 400 to exitApp without reading params.
                    AppUtils.exitApp(400);
                    break;
                case 21:
                    // setPushStatus ignores params and opens the app settings screen.
                    WebBridge.getInstance().openAppSettings();
                    break;
                case 22:
                    Logger.error("keypad_close");
                    // The keypad_close call is logged at error level and then hides the soft
                    // keyboard.
                    MainWebView.getInstance().hideKeyboard();
                    break;
                case 23:
                    int autoSync = JsonUtils.getInt(params, "frd_auto_sync");
                    // setConfig saves only frd_auto_sync. friendAutoSync below also saves the sync
                    // date.
                    PrefStore.getInstance().setFriendAutoSync(autoSync);
                    break;
                case 24:
                    String type = JsonUtils.getString(params, "type");
                    boolean now = JsonUtils.getBoolean(params, "show");
                    CallbackRegistry.getInstance().registerWithValue(key, funcName, type, callback);

                    // Below API 23 the result is true without asking. With show true the
                    // permission is requested, and a false result returns early so the answer
                    // comes later through the registry. With show false the current grant state is
                    // only checked.
                    boolean ok = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (now ? PermissionHelper.requestPermissionByName(new PermissionHelper.PermissionRequest(key, type), type) : PermissionHelper.isFeatureGranted(type));
                    if (now && !ok) return;

                    // The value is quoted as a string: a type of "camera" that is granted replies
                    // {"camera":"true"}.
                    callback.onResult(key, "{\"" + type + "\":\"" + ok + "\"}");
                    break;
                case 25:
                    int frdSync = JsonUtils.getInt(params, "frd_auto_sync");
                    String syncDate = JsonUtils.getString(params, "last_pb_sync_date");
                    PrefStore.getInstance().setFriendAutoSync(frdSync);
                    PrefStore.getInstance().setFriendSyncDate(syncDate);
                    // The date string saved by friendAutoSync is also logged at error level.
                    Logger.error("saveSyncDate3 : " + syncDate);
                    break;
                case 26:
                    // readQRCode passes the whole params object and the key, so the scan result
                    // can be returned to this request.
                    QrResultHandler.getInstance().handleQrRequest(params, key);
                    break;
                case 27:
                    // readQRCodeComplete broadcasts the result through the activity and does not
                    // use the key.
                    QrResultHandler.getInstance().sendQrResultBroadcast(activity, params);
                    break;
                case 28:
                    AppUtils.copyToClipboard(JsonUtils.getString(params, "msg"));
                    break;
                case 29:
                    break;
                case 30:
                    // Both checks run on every call. The reply holds unquoted booleans, for
                    // example {"wifi":true,"mobile":false}.
                    boolean wifi = DeviceUtils.isWifiConnected(activity);
                    boolean mobile = DeviceUtils.isMobileConnected(activity);
                    callback.onResult(key, "{\"wifi\":" + wifi + ",\"mobile\":" + mobile + "}");
                    break;
                case 31:
                    boolean active = JsonUtils.getBoolean(params, "isActive");
                    // movie_active turns auto-rotation of the main web view on or off through
                    // isActive.
                    MainWebView.getInstance().setAutoRotate(active);
                    break;
                case 32:
                    String navType = JsonUtils.getString(params, "type");
                    String lat = JsonUtils.getString(params, "lat");
                    String lng = JsonUtils.getString(params, "lng");
                    String label = JsonUtils.getString(params, "title");
                    // Coordinates pass through as strings, in the order type, lat, lng, title.
                    WebBridge.getInstance().openNavigation(navType, lat, lng, label);
                    break;
                case 33:
                    String pkg = JsonUtils.getString(params, "pkg");
                    String link = JsonUtils.getString(params, "shareMsg");
                    WebBridge.getInstance().shareWithApp(pkg, link);
                    break;
                case 34:
                    int startH = JsonUtils.getInt(params, "sStart");
                    int endH = JsonUtils.getInt(params, "sEnd");
                    // setupPushInfo saves the sStart and sEnd integers through saveSettings.
                    WebBridge.getInstance().saveSettings(startH, endH);
                    break;
                case 35:
                    // GPS availability is read before any permission step. A prompt shown below
                    // therefore does not refresh it for this run.
                    boolean available = DeviceUtils.isGpsEnabled(activity);
                    boolean freshMode = JsonUtils.getBoolean(params, "permission");
                    boolean lastMode = JsonUtils.getBoolean(params, "status");
                    // The key is placed in a static field on PermissionHelper as well as
                    // registered, so permission and location handlers outside this task can find
                    // the pending request.
                    PermissionHelper.locationRequestKey = key;
                    CallbackRegistry.getInstance().register(key, funcName, callback);

                    // The full location flow runs only when permission or status is true.
                    // Otherwise the last location is sent at once with 0 and no permission is
                    // requested.
                    if (freshMode || lastMode) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.requestLocation(new PermissionHelper.PermissionRequest(key), 140))
                            return;

                        // With permission granted but GPS off, the settings check is started and
                        // the method returns. The reply is left to that flow.
                        if (!available) {
                            GpsTracker.getInstance().checkLocationSettings();
                            return;
                        }

                        GpsTracker.getInstance().checkLastLocation();
                    } else {
                        WebEventBridge.sendLastLocation(0);
                    }
                    break;
                case 36:
                    String fullpath = JsonUtils.getString(params, "fullpath");
                    // setHistoryClear reloads the main web view at the given fullpath.
                    MainWebView.getInstance().reload(fullpath);
                    break;
                case 37:
                    int welcomeType = JsonUtils.getInt(params, "type");
                    // Types 0, 1 and 2 each show a fixed toast. Type 0 clears the stored welcome
                    // info and club and rechecks the location welcome. Type 1 pins the given
                    // coordinates. Type 2 calls setTestLocation with empty lat and lng. Any other
                    // type does nothing.
                    if (welcomeType == 0) {
                        PrefStore.getInstance().setWelcomeInfo("");
                        PrefStore.getInstance().setWelcomeClub(0);
                        ToastHelper.getInstance().showMedium("모든 클럽 방문기록을 제거합니다.");
                        WelcomeManager.getInstance().checkLocationWelcome();
                    } else if (welcomeType == 1) {
                        String welcomeLat = JsonUtils.getString(params, "lat");
                        String welcomeLng = JsonUtils.getString(params, "lng");
                        ToastHelper.getInstance().showMedium("GPS좌표를 고정합니다.(" + welcomeLat + ", " + welcomeLng + ")");
                        GpsTracker.getInstance().setTestLocation(welcomeLat, welcomeLng);
                    } else if (welcomeType == 2) {
                        ToastHelper.getInstance().showMedium("고정된 GPS좌표를 제거하고 실제 좌표를 사용합니다.\n다음 GPS 위치 갱신 시점에 반영됩니다.(최대 1분)");
                        GpsTracker.getInstance().setTestLocation("", "");
                    }
                    break;
                case 38:
                    String progress = JsonUtils.getString(params, "progress");
                    // The progress string is passed on as received, without parsing it to a
                    // number.
                    IntroScreen.getInstance().updateProgress(progress);
                    break;
                case 39:
                    // availableScreenShot defaults to allowing screenshots when "available" is
                    // absent.
                    AppUtils.setScreenshotAllowed(JsonUtils.getBoolean(params, "available", true));
                    break;
                case 40:
                    String snsPkg = JsonUtils.getString(params, "pkg");
                    String snsLink = JsonUtils.getString(params, "link");
                    WebBridge.getInstance().moveSnsLink(snsPkg, snsLink);
                    break;
                case 41:
                    // checkInstall passes the key so the install check can answer this request.
                    AppUtils.openMarketIfNotInstalled(JsonUtils.getString(params, "pkg"), key);
                    break;
                case 42:
                    String scoreType = JsonUtils.getString(params, "type");
                    String scoreData = JsonUtils.getString(params, "data");
                    Logger.error("data length : " + scoreData.length());
                    // The key is passed so the save can report back to this request. The length
                    // log runs before the save.
                    WebBridge.getInstance().saveScoreCard(scoreType, scoreData, key);
                    break;
                case 43:
                    int shakeType = JsonUtils.getInt(params, "type");
                    // setShakeType passes the integer type to the shake detector unchanged.
                    ShakeDetector.getInstance().setShakeType(shakeType);
                    break;
                case 44:
                    // setBrazeEvent, setAmplitudeEvent and setAirbridgeEvent each forward the
                    // whole params object to their tracker without reading any fields.
                    BrazeBridge.getInstance().track(params);
                    break;
                case 45:
                    AnalyticsHelper.getInstance().processJsonEvent(params);
                    break;
                case 46:
                    AirbridgeTracker.getInstance().track(params);
                    break;
                case 47:
                    // The country is upper-cased before its base path is compared with the base
                    // path of the stored country.
                    String country = JsonUtils.getString(params, "country").toUpperCase();
                    String view = JsonUtils.getString(params, "url");
                    String path = LocaleManager.getBasePath(country);
                    String current = LocaleManager.getBasePath(PrefStore.getInstance().getLocaleCountry());
                    // When the base paths match, the current page is replaced with /Home/score and
                    // then reloaded at /Home. Otherwise a new URL is built: if getBasePath
                    // returned "/kr" and url were "event", it would load serverUrl + "/kr/event",
                    // and with no url just serverUrl + "/kr".
                    if (path.equals(current)) {
                        MainWebView.getInstance().replaceRoute("/Home/score");
                        MainWebView.getInstance().reload("/Home");
                    } else {
                        String url = DeviceUtils.isNullOrEmpty(view) ? String.format("%s%s", AppConfig.serverUrl, path) : String.format("%s%s/%s", AppConfig.serverUrl, path, view);
                        MainWebView.getInstance().loadUrl(url);
                    }
                    // The language changes after the navigation has been issued, on both branches.
                    LocaleManager.changeLanguage(country);
                    break;
                case 48:
                    String lang = JsonUtils.getString(params, "lang");
                    LocaleManager.loadLocalization(lang);
                    break;
                case 49:
                    // getLang and getCountry read from the application's current activity rather
                    // than from the activity field. The value is inserted quoted and unescaped.
                    String langCode = LocaleManager.getCountryLanguage(PersonalApplication.getCurrentActivity());
                    callback.onResult(key, "{\"lang\":\"" + langCode + "\"}");
                    break;
                case 50:
                    String currentCountry = LocaleManager.getCurrentCountry(PersonalApplication.getCurrentActivity());
                    callback.onResult(key, "{\"country\":\"" + currentCountry + "\"}");
                    break;
                case 51:
                    // setCaddieMode - 캐디 모드 시작/종료
                    String caddieStatus = JsonUtils.getString(params, "status");
                    // Only "start" and "end" have an effect. Any other status does nothing.
                    if ("start".equals(caddieStatus)) {
                        CallbackRegistry.getInstance().register(key, funcName, callback);
                        // Caddie mode is enabled before the permission and sign-in checks. A
                        // failed check then reports an error but does not undo that step.
                        StepCounter.getInstance().enableCaddieMode();

                        boolean areGranted = true;
                        // On API 29 and above, activity recognition is only checked, not
                        // requested. Below API 29 it counts as granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            areGranted = PermissionHelper.isGranted("android.permission.ACTIVITY_RECOGNITION");

                        boolean isSignedIn = StepCounter.getInstance().isSignedIn();

                        if (areGranted) {
                            // Tracking starts only when the permission is granted and the step
                            // counter is signed in. Each failure sends its own error response.
                            if (isSignedIn)
                                StepCounter.getInstance().startTracking(true);
                            else {
                                StepCounter.getInstance().sendErrorResult("setCaddieMode");
                            }
                        } else {
                            PermissionHelper.sendPermissionError("PSN_NA_088", "PSN_NA_031", "setCaddieMode");
                        }
                    } else if ("end".equals(caddieStatus)) {
                        StepCounter.getInstance().stopTracking();
                    }
                    break;
                case 52:
                    // getHourStepList - 시간대별 걸음 수 요청
                    boolean isSignIn = JsonUtils.getBoolean(params, "fit", false);
                    if (isSignIn) {
                        CallbackRegistry.getInstance().register(key, funcName, callback);

                        // 액티비티 권한 체크
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // On API 29 and above, a false result means the permission prompt is
                            // pending. The method returns with the request registered so the
                            // result can resume it.
                            if (!PermissionHelper.requestActivityRecognition(new PermissionHelper.PermissionRequest(key, callback), 160))
                                return;
                        }
                    }

                    boolean isAuthorized = true;
                    if (isSignIn) {
                        // When requestSignIn returns false, nothing is synced here, and the answer
                        // is left to the sign-in flow holding the key and callback.
                        isAuthorized = StepCounter.getInstance().requestSignIn(key, callback);
                    }

                    if (isAuthorized) {
                        // Inside this branch isAuthorized is true, so reply always receives true.
                        // The caddie mode time is read now, before syncSteps runs, and is captured
                        // for the completion lambda.
                        final boolean isContinueSteps = isAuthorized;
                        final long date = PrefStore.getInstance().getCaddieModeTime();
                        StepCounter.getInstance().syncSteps(() -> reply(isContinueSteps, date));
                    }
                    break;
                case 53:
                    // isContinueSteps - 걸음 수 연속 측정 시작/종료
                    final boolean isContinueSteps = JsonUtils.getBoolean(params, "isContinue");
                    // isContinueSteps sets both the step-history authorization and the GPS
                    // continuous mode. isContinueGPS below sets only the GPS mode, so the last of
                    // the two calls decides that mode.
                    StepHistoryHelper.getInstance().setAuthorized(isContinueSteps);
                    GpsTracker.getInstance().setContinuousMode(isContinueSteps);
                    break;
                case 54:
                    // playTTS - 음성 안내 시작/종료
                    String ttsStatus = JsonUtils.getString(params, "status");
                    String ttsTexts = JsonUtils.getString(params, "script");
                    if ("start".equals(ttsStatus)) {
                        // Only "start" registers a callback, so the speech result can be reported
                        // later. "end" stops speaking without a reply.
                        CallbackRegistry.getInstance().register(key, funcName, callback);
                        TtsManager.getInstance().speak(null, ttsTexts);
                    } else if ("end".equals(ttsStatus)) {
                        TtsManager.getInstance().stopSpeaking();
                    }
                    break;
                case 55:
                    // isContinueGPS - GPS 연속 측정 시작/종료
                    final boolean isContinueGPS = JsonUtils.getBoolean(params, "isContinue");
                    GpsTracker.getInstance().setContinuousMode(isContinueGPS);
                    break;
                case 56:
                    // loadingComplete
                    ForegroundBrowser.getInstance().speedUpProgress();
                    break;
                case 57:
                    // sssEvent
                    StoreLocationManager.getInstance().notifyWebView(params);
                    break;
                case 58:
                    // personalEvent
                    StoreLocationManager.getInstance().handleWebMessage(activity, params);
                    break;
                case 59:
                    // SSS - 주소 갱신
                    String ssHost = JsonUtils.getString(params, "host");
                    // A null, empty or unchanged host is ignored. That prevents a reload when the
                    // page resends the stored host.
                    if (!DeviceUtils.isNullOrEmpty(ssHost) && !ssHost.equals(PrefStore.getInstance().getSssServerUrl())) {
                        // The host is persisted and applied to AppConfig before the reload, so the
                        // loadUrl call reads AppConfig.frontOfficeUrl after applySssServerHost has
                        // run.
                        PrefStore.getInstance().setSssServerUrl(ssHost);
                        AppConfig.applySssServerHost(ssHost);
                        SssWebView.getInstance().loadUrl(AppConfig.frontOfficeUrl);
                    }
                    break;
                case 60:
                    // The current URL of the store web view is inserted into the reply quoted and
                    // unescaped.
                    callback.onResult(key, "{\"url\":\"" + SssWebView.getInstance().getCurrentUrl() + "\"}");
                    break;
                case 61:
                    // fontScale is written as an unquoted JSON number.
                    callback.onResult(key, "{\"webScale\":" + AppConfig.fontScale + "}");
                    break;
                case 62:
                    // sendSMSMessage passes the phone array and one shared msg text to the helper.
                    AppUtils.sendSmsToArray(JsonUtils.getJsonArray(params, "phone"), JsonUtils.getString(params, "msg"));
                    break;
                default:
                    // An unknown name is reported to the page as a native error with the "func"
                    // category. The message text, in Korean, says the function does not exist.
                    WebEventBridge.triggerNativeError("func", funcName + " 함수가 존재하지 않습니다.");
                    break;
            }

        } catch (Exception e) {
            // Any exception from parsing or from a handler is only logged here. No onResult is
            // sent for the key from this block.
            Logger.error(e.toString()); // JSON 파싱 오류 등 예외 처리
        } finally {
            // The completion callback runs whether the switch finished, returned early or threw.
            callback.onEvent(this); // 완료 콜백 호출
        }
    }

    /**
     * This runs as the completion of syncSteps, possibly after run has returned. It reads the
     * stored step list and builds the step JSON from it. requestTotalDistance then receives the
     * caddie mode time, the JSON, the key field as it is at that moment, and the callback, so the
     * final reply goes out through requestTotalDistance.
     */
    private void reply(boolean isContinueSteps, long date) {
        List<StepRecord> steps = StepHistoryHelper.getInstance().getStepList();
        JSONObject fitData = StepHistoryHelper.getInstance().createStepJson(isContinueSteps, steps);
        StepHistoryHelper.getInstance().requestTotalDistance(date, fitData, key, callback);
    }
}
