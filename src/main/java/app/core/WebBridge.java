/*
 * Runs the native side of actions that the web page calls. These cover login and logout
 * bookkeeping in PrefStore and AppConfig flags, closing the intro screen, push-token registration,
 * contact upload, sharing, navigation launches and saving score-card images. One lazily created
 * instance keeps a Handler and a push callback that stay null until init sets them, and delayed
 * retries and network submits read those fields. Results go back to the page through a listener,
 * MainWebView.onResult or CallbackRegistry. Contact work runs on a new thread and returns to the
 * UI thread before it touches the web view.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import androidx.core.content.FileProvider;

import app.push.handler.PushMessageHandler;

import app.bridge.BadgeCounter;
import app.bridge.BitmapUtils;
import app.bridge.CountryPhoneManager;
import app.bridge.NotificationChannelManager;
import app.bridge.StoreLocationManager;
import app.bridge.WebEventBridge;
import app.bridge.WelcomeManager;

import app.storage.KakaoLauncher;

import app.kakao.KakaoLinkBuilder;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenvotix.rawady.zenvotix.MainActivity;
import com.zenvotix.rawady.zenvotix.PersonalApplication;
import com.zenvotix.rawady.zenvotix.R;
import com.zenvotix.rawady.zenvotix.manager.ContactManager;
import com.zenvotix.rawady.zenvotix.qrcode.QRCodeScanActivity;

import app.model.AdHelper;
import app.model.CameraPreviewConfig;
import app.model.ScoreCardFile;

import app.jsbridge.CallbackRegistry;
import app.jsbridge.MainWebView;
import app.net.NetManager;
import app.report.ErrorReporter;
import app.ui.ToastHelper;
import app.ui.IntroScreen;
import app.util.DeviceUtils;
import app.util.Logger;

import api.BadgeCountRequest;
import api.FcmRegistrationRequest;
import api.FriendAddRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 웹뷰(JavaScript)에서 호출되는 네이티브 함수 모음
 */
public class WebBridge {

    // --------------- 초기화 ---------------

    private Handler handler;
    /**
     * Passed as the response listener to each NetManager submit in this class: the badge count,
     * friend add and push-token registration requests.
     */
    private PushMessageHandler callback;

    /**
     * The constructor is private so that only SingletonHolder creates the instance.
     */
    private WebBridge() { }

    /**
     * Holder idiom: the JVM builds INSTANCE on the first getInstance call, and class
     * initialization makes that creation happen exactly once, even across threads.
     */
    private static class SingletonHolder {
        private static final WebBridge INSTANCE = new WebBridge();
    }

    public static WebBridge getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * 인스턴스 초기화
     * @param h handler
     */
    public void init(Handler h, PushMessageHandler callback) {
        // The handler posts the intro-close retries, the delayed finishIntro and the 10-second
        // push-token retries, so it must be set before any of those run.
        handler = h;
        this.callback = callback;
    }

    // --------------- JavaScript에서 호출되는 함수 ---------------

    /**
     * 로그인완료시 로그인정보 저장
     * @param paramsData
     */
    public void onLogin(JSONObject paramsData) {

        int userIdx = JsonUtils.getInt(paramsData, "user_idx");
        String phone = JsonUtils.getString(paramsData, "phone");
        int frdAutoSync = JsonUtils.getInt(paramsData, "frd_auto_sync");
        int shakeType = JsonUtils.getInt(paramsData, "shakeType");

        // A non-positive index ends the method before any state changes. For example, user_idx 0
        // leaves loggedIn as it was, saves nothing and requests no token.
        if (userIdx <= 0) return;

        AppConfig.loggedIn = true;
        // The index must be stored before requestPushToken and syncStartupData, because both read
        // it back from PrefStore and return early when it is 0 or less.
        PrefStore.getInstance().setUserIdx(userIdx);
        PrefStore.getInstance().setFriendAutoSync(frdAutoSync);

        requestPushToken();
        syncStartupData();
        // 배지 카운트 갱신 요청
        BadgeCountRequest request = new BadgeCountRequest(PersonalApplication.getCurrentActivity(), userIdx);
        // The badge request is built for the activity that is current at login, and its response
        // goes to the shared callback.
        NetManager.getInstance().submit(request, callback);


        // 국가 코드 설정 + 에러 수집 source 등록
        if (!DeviceUtils.isNullOrEmpty(phone)) {
            // Dashes are stripped first, so "010-1234-5678" becomes "01012345678". Country
            // detection and the error-report source then both get the same digits-only form.
            String normalizedPhone = phone.replace("-", "");
            String countryCode = CountryPhoneManager.getInstance().detectCountry(normalizedPhone);
            CountryPhoneManager.getInstance().setDefaultCountry(countryCode);
            ErrorReporter.getInstance().setSource(normalizedPhone, userIdx);
        }

        // These run last, after the default country has been set from the phone number.
        SyncManager.getInstance().requestSyncIfPending(); //  동기화가 필요한 상태이면 최초 동기화 시작
        ShakeDetector.getInstance().setShakeType(shakeType);
    }

    /**
     * JavaScript에서 호출: 인트로 실행 완료 알림
     * - 인트로 화면을 닫고 1초 후에 기본 메뉴를 실행합니다.
     * - 인트로 화면이 준비되지 않았으면 100ms 후 다시 시도합니다.
     * @param userIdx userIdx
     */
    public void closeIntro(int userIdx) {

        // Once the intro has been closed, later calls do nothing. This also ends any pending 100
        // ms retry chain.
        if(AppConfig.introDone){
            return;
        }

        if(IntroScreen.getInstance().isReady() == false){
            // While the intro screen reports it is not ready, the call is posted again every 100
            // ms with the same userIdx.
            handler.postDelayed(() -> retryCloseIntro(userIdx), 100);
            return;
        }

        Logger.info("----------- close intro ----------");

        // The flag is set before the rest of the work, so a retry that arrives during or after
        // this point returns at the check above.
        AppConfig.introDone = true;


        // A non-positive userIdx does not clear loggedIn; it only leaves it unchanged.
        if (userIdx > 0) {
            AppConfig.loggedIn = true;
        }

        IntroScreen.getInstance().markIntroDone();
        // 기본 메뉴 실행 (1초 후)
        WebEventBridge.setReady(true);
        WebEventBridge.initCurrentPosition();

        // The menu and the nearby-store check start 1000 ms after the intro is marked done.
        handler.postDelayed(WebBridge::finishIntro, 1000);
    }

    /**
     * 인트로완료처리 안된 경우 완료처리
     */
    private void retryCloseIntro(int userIdx){
        // Goes back through closeIntro so that the introDone and readiness checks run again on
        // each retry.
        closeIntro(userIdx);
    }

    /**
     * 로그인 상태이면 푸시 알림 허용 여부를 웹에 전달
     */
    public void syncStartupData() {

        // Reads the stored index rather than taking one as a parameter. It needs both the loggedIn
        // flag and a positive stored index before it tells the page the notification permission
        // state.
        int userIdx = PrefStore.getInstance().getUserIdx();

        if (!AppConfig.loggedIn || userIdx <= 0) return;

        boolean notificationEnabled = AppUtils.isNotificationEnabled();
        WebEventBridge.updatePushStatus(notificationEnabled);
    }


    /** 배지 카운트 설정 */
    public void setBadgeCount(int count) {

        Activity currentActivity = PersonalApplication.getCurrentActivity();

        // Counts of zero or less are clamped to 0, so -3 becomes 0. On API 26 and above, every
        // posted notification is also cancelled before the badge is cleared.
        if (count <= 0) {
            // 0이하면 푸시 아이콘제거
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannelManager.getInstance().cancelAllNotifications(currentActivity);
            }
            count = 0;
        }

        BadgeCounter.setBadge(currentActivity, count);
    }

    /**
     * 웹에 startup 이벤트 데이터 전달
     * @param callbackName 콜백 함수명
     * @param listener 결과 전달 리스너
     */
    public void triggerEvent(String callbackName, final MainActivity.WebListener listener) {
        // Builds one JSON object with optional keys (share, welcome, push and a custom key)
        // followed by lang and webScale. An exception at any step skips the steps after it, but
        // the listener is still called with what was collected so far.
        final Activity currentActivity = PersonalApplication.getCurrentActivity();
        JSONObject results = new JSONObject();
        JSONObject item;

        final int welcomeState = WelcomeManager.getInstance().getWelcomeState();

        try {

            if (!DeviceUtils.isNullOrEmpty(AppConfig.shareUrl)) {
                item = new JSONObject();
                item.put("url", AppConfig.shareUrl);
                results.put("share", item);
            }

            // A positive welcome state is sent as the clubIdx of a popup item.
            if (welcomeState > 0) {
                item = new JSONObject();
                item.put("type","popup");
                item.put("clubIdx", welcomeState);
                results.put("welcome", item);
            }

            //푸시관련
            if (!DeviceUtils.isNullOrEmpty(NotificationChannelManager.pendingPushData)) {
                // pendingPushData holds JSON text. If it fails to parse, the exception is caught
                // below, and lang and webScale are then missing.
                results.put("push", new JSONObject(NotificationChannelManager.pendingPushData));
            }

            //커스텀인경우
            if (!DeviceUtils.isNullOrEmpty(AppConfig.scriptFunc)) {
                // scriptFunc is JSON text with name and param. For example,
                // {"name":"coupon","param":{"id":5}} adds the key "coupon" with the value
                // {"id":5}.
                item = new JSONObject(AppConfig.scriptFunc);
                results.put(JsonUtils.getString(item, "name"), JsonUtils.getJsonObject(item, "param")); // 이름과 파라메터형식으로 정의 해야함
            }

            results.put("lang", LocaleManager.getCountryLanguage(currentActivity));
            results.put("webScale", AppConfig.fontScale);

        } catch (Exception e) {
            Logger.error("jsTriggerEvent Exception : " + e.getMessage());
        }

        // The result is passed as a string with its quotes escaped, tagged with the caller's
        // callback name.
        listener.onResult(callbackName, JsonUtils.escapeQuotes(results.toString()));
    }

    /**
     * 인트로 종료 후 기본 메뉴 실행 및 주변 매장 확인
     */
    private static void finishIntro() {
        // Runs through the handler 1000 ms after closeIntro has marked the intro done.
        WebEventBridge.triggerMenu();
        StoreLocationManager.getInstance().checkNearbyStore();
    }

    /**
     * Clears the login index, phone, auth key and time difference, clears the badge and shake
     * type, and flushes the trackers. If setHost left a pending host, that host is saved and the
     * app exits.
     */
    public void resetSession() {
        AppConfig.loggedIn = false;
        PrefStore.getInstance().setUserIdx(0);
        PrefStore.getInstance().setUserPhone("");
        // Overwrites the stored auth key with an empty string and the time difference with 0.
        saveUser("" , 0); // authKey를 제가해줌
        setBadgeCount(0);
        ShakeDetector.getInstance().setShakeType(0);
        // 분석 이벤트 flush
        AnalyticsHelper.getInstance().flush();
        AirbridgeTracker.getInstance().logout();


        // pendingHost is set by setHost, which then asks the page to log out. When it is present
        // here, the new server URL is saved, a toast is shown and the app exits after 2000 ms.
        if (!DeviceUtils.isNullOrEmpty(AppConfig.pendingHost)) {
            PrefStore.getInstance().setServerUrl(AppConfig.pendingHost);
            ToastHelper.getInstance().showLong(AppConfig.pendingHost + "로 호스트가 변경되었습니다. 앱을 종료합니다.");
            AppUtils.exitApp(2000);  // 2초 delay 후 앱종료
        }
    }

    /**
     * 필요시 호출(비동기) : 전화번호부 정보 전송
     *
     * @param callbackName 콜백 함수명
     */
    public void loadContactListAsync(String callbackName) {
        // Each call starts a new thread, so reading the contacts never blocks the UI thread.
        new Thread(() -> loadContactList(callbackName)).start();
    }

    /*
     * 전화번호부 정보 가져와서 전송
     */
    private static void loadContactList(String callbackName) {
        try {
            // The activity is captured once, and both the contact read and the hop back to the UI
            // thread use it.
            final Activity currentActivity = PersonalApplication.getCurrentActivity();

            Logger.error("jsGetContactList getContactListScriptDirect start");
            // ContactManager returns an object whose RETURN_JSON_ARRAY entry holds JSON array
            // text, which is parsed here.
            final String contacts = ContactManager.getContactList(currentActivity, "RETURN_JSON_ARRAY").getString("RETURN_JSON_ARRAY");
            final JSONArray rtn = new JSONArray(contacts);
            Logger.error("jsGetContactList getContactListScriptDirect end");

            // The web view must be called on the UI thread, so the result is posted there.
            currentActivity.runOnUiThread(() -> sendContactListToWeb(callbackName, rtn));


        } catch (Exception e) {
            // On any failure the exception is reported and logged, and the page receives no
            // callback.
            ErrorReporter.getInstance().reportException(e);
            Logger.error(e.toString());
        }
    }

    /**
     * 연락처 정보 전송
     *  @param callbackName callbackName
     * @param rtn rtn
     */
    private static void sendContactListToWeb(String callbackName, JSONArray rtn){
        MainWebView.getInstance().onResult(callbackName , rtn.toString());
    }

    /**
     * 전화번호부 연락처로 친구 추가 요청 (비동기)
     */
    public void sendFriendsAsync() {
        // Runs sendFriendsList on a new thread, so reading the contacts stays off the UI thread.
        new Thread(() -> sendFriendsList()).start();
    }

    /**
     * 전화번호부 연락처로 친구 추가 요청
     *
     */
    private void sendFriendsList() {

        try {


            final Activity currentActivity = PersonalApplication.getCurrentActivity();

            Logger.error("jsSendFriends getContactListScriptDirect start");
            final String contactList = ContactManager.getContactList(currentActivity, "RETURN_JSON_ARRAY").getString("RETURN_JSON_ARRAY");
            final JSONArray jsonArray = new JSONArray(contactList);
            Logger.error("jsSendFriends getContactListScriptDirect end");

            // The count and the serialized list are computed on the background thread, so
            // addFriends on the UI thread only has to branch and submit.
            final String jsonStr = jsonArray.toString();
            final int cnt = jsonArray.length();
            Logger.error("length : " + jsonStr.length());

            currentActivity.runOnUiThread(() -> addFriends(cnt , currentActivity, jsonStr));

        } catch (Exception e) {
            ErrorReporter.getInstance().reportException(e);
            Logger.error(e.toString());
        }
    }

    /**
     * @param cnt 0이면 실패 콜백, 그 외에는 친구추가 요청
     * @param activity activity
     * @param jsonStr jsonStr
     */
    private void addFriends(int cnt, Activity activity, String jsonStr) {

        // An empty contact list sends a failure object with code NO_DATA and a translated message
        // to the friend_add callback, and no request is made.
        if (cnt == 0) {
            final String errMsg = LocaleManager.translate("PSN_NA_075");
            CallbackRegistry.getInstance().invokeFunc("friend_add", "{\"result\":false, \"fail\":{\"code\":\"NO_DATA\", \"msg\":\"" + errMsg + "\"}}");
        } else {
            // The request reads the stored user index at this moment and sends the whole contact
            // array as one string.
            final FriendAddRequest request = new FriendAddRequest(activity, PrefStore.getInstance().getUserIdx(), jsonStr);
            NetManager.getInstance().submit(request, callback);
        }
    }

    /**
     * 서버에 푸시토큰 저장
     */
    public void requestPushToken() {
        int userIdx = PrefStore.getInstance().getUserIdx();
        Logger.error("token_user_idx : " + userIdx);

        // No token is fetched while no user is stored.
        if (userIdx <= 0) return;

        // The index captured here goes with the task to onFcmToken, so the token is registered for
        // the user who was stored when the request was made.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener((t) -> onFcmToken(userIdx, t));
    }

    private void onFcmToken(int userIdx, Task<String> t) {

        // A failed task or an empty token schedules requestPushToken again after 10 seconds. That
        // call rereads the stored index, so the retries stop once a logout resets it to 0.
        if (!t.isSuccessful()) {
            handler.postDelayed(WebBridge.this::requestPushToken, 10000);
            return;
        }

        String token = t.getResult();

        Logger.error("token received : " + !DeviceUtils.isNullOrEmpty(token));

        if (DeviceUtils.isNullOrEmpty(token)) { //null 이면
            handler.postDelayed(WebBridge.this::requestPushToken, 10000); //10초후에 실행창하고 재귀실행
            return;
        }

        // The server registration goes out first, and then the same token is handed to the two
        // tracking components.
        FcmRegistrationRequest request = new FcmRegistrationRequest(PersonalApplication.getCurrentActivity(), userIdx, token);
        NetManager.getInstance().submit(request, callback);

        // 푸시 토큰 등록
        BrazeBridge.getInstance().setPushToken(token);
        AirbridgeTracker.getInstance().registerPushToken(token);
    }

    /**
     * Works like onLogin, with some differences. It returns at once if a login is already
     * recorded, and it does not reject a non-positive user_idx. It also stores the phone and auth
     * key, and it does not request a badge count.
     */
    public void onLoginWithPush(JSONObject paramsData, String authKey, int authTimeDiff) {

        if(AppConfig.loggedIn){
            return; //로그인처리 되었으면 비정상생
        }

        int userIdx = JsonUtils.getInt(paramsData, "user_idx");
        String phone = JsonUtils.getString(paramsData, "phone");
        int frdAutoSync = JsonUtils.getInt(paramsData, "frd_auto_sync");
        int shakeType = JsonUtils.getInt(paramsData, "shakeType");

        // The flag is set before the stores and requests below. A second call that arrives during
        // this login returns at the check above.
        AppConfig.loggedIn = true;

        PrefStore.getInstance().setUserIdx(userIdx);
        PrefStore.getInstance().setUserPhone(phone);
        PrefStore.getInstance().setFriendAutoSync(frdAutoSync);

        requestPushToken();
        syncStartupData();
        saveUser(authKey, authTimeDiff);

        if (!DeviceUtils.isNullOrEmpty(phone)) {
            String normalizedPhone = phone.replace("-", "");
            String countryCode = CountryPhoneManager.getInstance().detectCountry(normalizedPhone);
            CountryPhoneManager.getInstance().setDefaultCountry(countryCode);
            ErrorReporter.getInstance().setSource(normalizedPhone, userIdx);
        }

        SyncManager.getInstance().requestSyncIfPending(); //  동기화가 필요한 상태이면 최초 동기화 시작
        ShakeDetector.getInstance().setShakeType(shakeType);
    }

    /**
     * Opens the chosen navigation app, or its store page when the app is missing. A navi value
     * other than the two handled does nothing.
     */
    public void openNavigation(String navi, String lat, String lng, String storeNm) {

        Logger.warn("navi info : " + navi + ", " + lat + ", " + lng + ", " + storeNm);

        String packageName;
        String marketPackageName;
        Activity currentActivity = PersonalApplication.getCurrentActivity();


        // For this type, the package depends on the network operator name reported by the
        // telephony service.
        if ("tmap".equals(navi)) {
            String phoneNetType = getNetworkOperatorName();

            // When the operator name matches this carrier string, the first package is tried and
            // then the second one. If neither is installed, the store page for the first package
            // opens.
            if ("SKTelecom".equals(phoneNetType)) { // sk
                packageName = "com.skt.skaf.l001mtm091";
                marketPackageName = packageName;

                if (DeviceUtils.isPackageInstalled(currentActivity, packageName)) {   //  tplus 티맵이 설치되었다면
                    startNavigationApp(navi, packageName, lat, lng, storeNm);
                } else {
                    packageName = "com.skt.tmap.ku";

                    if (DeviceUtils.isPackageInstalled(currentActivity, packageName)) {   //  kt 또는 lg 에 티맵이 설치되었다면
                        startNavigationApp(navi, packageName, lat, lng, storeNm);
                    } else {
                        currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + marketPackageName)));
                    }
                }
                return;

            } else {    // kt, lg
                // For every other operator, only the second package is checked.
                packageName = "com.skt.tmap.ku";
                marketPackageName = packageName;

                if (DeviceUtils.isPackageInstalled(currentActivity, packageName)) {   //  kt 또는 lg 에 티맵이 설치되었다면
                    startNavigationApp(navi, packageName, lat, lng, storeNm);
                } else {
                    currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + marketPackageName)));
                }
                return;
            }

        } else if ("googlemap".equals(navi)) {
            packageName = "com.google.android.apps.maps";
            marketPackageName = packageName;
            if (DeviceUtils.isPackageInstalled(currentActivity, packageName)) {
                startNavigationApp(navi, packageName, lat, lng, storeNm);
            } else {
                currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + marketPackageName)));
            }
            return;
        }
    }

    /** @return 통신사 이름 반환 */
    private String getNetworkOperatorName() {
         // Returns null when the telephony service is unavailable. In that case the caller takes
         // the other-carrier branch.
         Activity currentActivity = PersonalApplication.getCurrentActivity();
        TelephonyManager telephonyManager = (TelephonyManager) currentActivity.getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
    }

    // tmap, googlemap 지도 URL 생성
    private String buildMapUrl(String navi, String lat, String lng, String storeNm) {
        if ("tmap".equals(navi)) {
            // Builds a geo URI with the store name as the query. For example, lat "37.5", lng
            // "127.0" and storeNm "Shop" give "geo:37.5,127.0&q=Shop".
            return String.format("geo:%s,%s&q=%s", lat, lng, storeNm);
        }

        if ("googlemap".equals(navi)) {
            // Builds a directions URL with the coordinates as the destination and Korean set as
            // the interface language.
            return String.format("https://maps.google.com/maps?f=d&daddr=%s,%s&hl=ko", lat, lng);
        }

        // startNavigationApp is only called for the two handled types, so it never receives this
        // null.
        return null;  // 잘못된 네비게이션 타입
    }

    //네비게이션 앱 시작
    private void startNavigationApp(String navi, String packageName, String lat, String lng, String storeNm) {
        // The URL comes from buildMapUrl, and setPackage limits the view intent to the app that
        // was just checked as installed.
        String mapUrl = buildMapUrl(navi, lat, lng, storeNm);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packageName);
        PersonalApplication.getCurrentActivity().startActivity(intent);
    }

    /**
     * 앱 설정 화면 열기
     */
    public void openAppSettings() {
        MainActivity mainActivity = PersonalApplication.getCurrentActivity();
        // Opens this app's own details page in the system settings, identified by a package: URI.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mainActivity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainActivity.startActivity(intent);
    }

    public void saveUser(String authKey, int authTimeDiff) {
        PrefStore.getInstance().setAuthKey(authKey);
        PrefStore.getInstance().setAuthTimeDiff(authTimeDiff);
    }

    /**
     * The two silent-period bounds are stored as given, with no range check here.
     */
    public void saveSettings(int silentStart, int silentEnd) {
        PrefStore.getInstance().setPushSilentStart(silentStart);
        PrefStore.getInstance().setPushSilentEnd(silentEnd);
    }

    public void pickContact(String callback) {
        Activity currentActivity = PersonalApplication.getCurrentActivity();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        try {
            // The request code lets the activity recognize the picker's result when it returns.
            currentActivity.startActivityForResult(intent, 9000);
        } catch (ActivityNotFoundException e) {
            // 연락처 선택 앱이 없으면 무시
        }
    }

    /**
     * 국가코드와 핸드폰번호를 콜백으로 전달
     *
     * @param callbackName 콜백 함수명
     * @param includePhone  true 이면 핸드폰번호 포함
     */
    public void sendPhoneInfo(String callbackName, boolean includePhone) {

        // The country comes from the SIM through LocaleManager. The phone number stays an empty
        // string unless includePhone is true.
        String phoneCountry = LocaleManager.getSimCountry(PersonalApplication.getCurrentActivity());
        String phoneNumber = "";

        if (includePhone) {
            String rawPhoneNumber = getMyPhoneNumber(); // 번호 원본
            // 전화번호를 포멧에 맞추어서 돌려준다.
            phoneNumber = CountryPhoneManager.getInstance().format(rawPhoneNumber);
        }

        // The JSON is built by string concatenation, with the keys phoneCountry and phone_number.
        String result = "{\"phoneCountry\":\"" + phoneCountry + "\", \"phone_number\":\"" + phoneNumber + "\"}";

        // The result is delivered to the page through CallbackRegistry under the caller's callback
        // name.
        CallbackRegistry.getInstance().unregister(callbackName, result);
    }

    /**
     * @return 핸드폰번호 취득
     */
    @SuppressLint("MissingPermission")
    private String getMyPhoneNumber() {
        String rtnString = "";
        // On API 33 and above, only the first active subscription is read, because the loop breaks
        // after one pass. A null list gives an empty loop and the result stays "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            SubscriptionManager subscriptionManager = PersonalApplication.getCurrentActivity().getSystemService(SubscriptionManager.class);
            List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            for (SubscriptionInfo subscriptionInfo : subscriptionInfoList == null ? Collections.<SubscriptionInfo>emptyList() : subscriptionInfoList) {
                int subscriptionId = subscriptionInfo.getSubscriptionId();
                rtnString = subscriptionManager.getPhoneNumber(subscriptionId);
                Logger.error("getMyPhoneNumber() : " + rtnString);
                break;
            }
        } else { // android 13(api 33) 미만
            rtnString = DeviceUtils.getPhoneNumber(PersonalApplication.getCurrentActivity());
        }

        return rtnString;
    }

    public void showToast(String msgKey) {
        ToastHelper.getInstance().showMediumKey(msgKey);
    }

    public void shareToSns(String titleMsg, String shareUrl) {

        // An empty URL returns without showing anything.
        if (DeviceUtils.isNullOrEmpty(shareUrl)) return;

        Logger.warn("share sns : " + shareUrl);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);

        MainActivity currentActivity = PersonalApplication.getCurrentActivity();

        // The chooser is shown only if some app can handle a text send. Otherwise a message key
        // toast is shown.
        if (sendIntent.resolveActivity(currentActivity.getPackageManager()) != null) {
            currentActivity.startActivity(Intent.createChooser(sendIntent, titleMsg));
        } else {
            ToastHelper.getInstance().showLongKey("PSN_NA_016");
        }
    }

    /**
     * SMS로 주소록에 보내기
     */
    public void shareBySms() {
        final AdHelper helper = AppConfig.getAdHelper();
        // This needs both a script name and a share message from the ad helper. The callback is
        // registered first, and then the contact picker opens.
        if (!DeviceUtils.isNullOrEmpty(helper.scriptName) && !DeviceUtils.isNullOrEmpty(helper.shareMessage)) {
            Activity activity = PersonalApplication.getCurrentActivity();
            CallbackRegistry.getInstance().registerWithValue(helper.scriptName, activity.getString(R.string.service_func_name), helper.shareMessage, null);
            pickContact(helper.shareMessage);
        } else {
            ToastHelper.getInstance().showLongKey("PSN_NA_042");
        }
    }

    /**
     * 각 앱으로 공유하기
     */
    public void shareByApp(String packageName) {
        final AdHelper helper = AppConfig.getAdHelper();
        // An empty share message returns silently. The text shared here is the helper's message,
        // not a URL passed by the caller.
        if (DeviceUtils.isNullOrEmpty(helper.shareMessage)) return;

        final MainActivity mainActivity = PersonalApplication.getCurrentActivity();
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, helper.shareMessage);
        intent.setPackage(packageName);

        // When no activity in the given package accepts the send, the store page for that package
        // opens instead.
        if (intent.resolveActivity(mainActivity.getPackageManager()) != null) {
            mainActivity.startActivity(Intent.createChooser(intent, LocaleManager.translate("PSN_NA_044")));
        } else {
            // 해당 앱 미설치 → 마켓 이동
            AppUtils.openMarket(packageName, false);
        }
    }

    /**
     * QRCode 스캔
     */
    public void openQrScanner() {
        CameraPreviewConfig config = AppUtils.getCameraPreviewConfig();
        // Without a camera preview configuration the scanner does not start, and a toast is shown.
        if (config == null) {
            ToastHelper.getInstance().showMediumKey("PSN_NA_070");
            return;
        }

        MainActivity mainActivity = PersonalApplication.getCurrentActivity();
        Intent intent = new Intent(mainActivity.getApplicationContext(), QRCodeScanActivity.class);
        // The camera and surface sizes are passed as extras, so the scanner activity uses the
        // precomputed preview dimensions.
        intent.putExtra("cameraW", config.cameraWidth);
        intent.putExtra("cameraH", config.cameraHeight);
        intent.putExtra("surfaceW", config.surfaceWidth);
        intent.putExtra("surfaceH", config.surfaceHeight);
        mainActivity.startActivity(intent);
    }

    /**
     * 호스트 변경: 새 host 저장 후 웹에 로그아웃 요청
     * @param newHost 변경할 host
     */
    public void setHost(String newHost) {

        // Choosing the host that is already stored does nothing.
        if(newHost.equals(PrefStore.getInstance().getServerUrl())){
            //변경사항 없음
            return;
        }

        // 선택한 host 저장 후 logout() 를 실행해서 host로 이동
        AppConfig.pendingHost = newHost;

        // Only records the host and asks the page to log out. The switch itself happens later in
        // resetSession, which saves pendingHost and exits the app.
        MainWebView.getInstance().evaluateJs("window.requestLogout()");
    }

    /**
     * JavaScript에서 호출: 외부 앱 공유
     * @param paramsData { params : { pkg:"패키지명", shareMsg:"메시지" } } 또는 params 없이 동일 키
     */
    public void shareFromJs(JSONObject paramsData) {
        // Accepts either a nested params object or the same keys at the top level. For example,
        // {"params":{"pkg":"SMS","shareMsg":"hi"}} and {"pkg":"SMS","shareMsg":"hi"} give the same
        // call.
        final JSONObject params = JsonUtils.getJsonObject(paramsData, "params");
        final JSONObject effective = params != null ? params : paramsData;

        final String shareApp = JsonUtils.getString(effective, "pkg");
        final String shareMsg = JsonUtils.getString(effective, "shareMsg");

        // getInstance returns this same singleton, so the call lands on this object.
        WebBridge.getInstance().shareWithApp(shareApp, shareMsg);
    }

    /**
     * 앱 공유 (앱 미지정이면 공유 선택창, SMS, 특정 앱)
     * @param shareApp  shareApp
     * @param shareUrl  shareUrl
     */
    public void shareWithApp(String shareApp, String shareUrl) {
        // openLink runs with the app and URL before the branch is chosen, whichever branch
        // follows.
        AppConfig.openLink(shareApp, shareUrl);

        // An empty app name opens the system chooser with the URL, "SMS" goes to shareBySms, and
        // any other value is treated as a package name for shareByApp.
        if (DeviceUtils.isNullOrEmpty(shareApp)) {

            // shareApp이 null 이면 shareToSns 실행
            shareToSns(LocaleManager.translate("PSN_NA_044"), shareUrl);

        } else if (shareApp.equals("SMS")) {

            shareBySms();

        } else {

            //특정 앱공유로 변경
            shareByApp(shareApp);
        }
    }

    /**
     * Opens a link in a given app when that app is installed and enabled, and otherwise as a plain
     * view intent.
     */
    public void moveSnsLink(String packageName, String url) {
        final MainActivity currentActivity = PersonalApplication.getCurrentActivity();
        boolean installed = false;
        Uri uri = Uri.parse(url);

        try {
            // When the package is not installed, this lookup throws. The catch block then handles
            // it, and installed stays false.
            final ApplicationInfo info = currentActivity.getPackageManager().getApplicationInfo(packageName, 0);

            // 앱이 설치되어 있으면
            if (info.enabled) {
                // The first case hands the URL to the link builder and launcher and returns. The
                // second rewrites the URL into that app's own in-app web scheme.
                switch (packageName) {
                    case "com.kakao.talk":
                        final KakaoLinkBuilder linkBuilder = KakaoLinkBuilder.getInstance();
                        final Uri kakaoUrl = linkBuilder.buildUrl(url);
                        KakaoLauncher.INSTANCE.openUri(currentActivity, kakaoUrl);
                        return;
                    case "com.facebook.katana": {
                        uri = Uri.parse("fb://facewebmodal/f?href=" + url);
                        break;
                    }
                }
            }

            // A disabled app counts as not installed, so the intent below is not tied to its
            // package.
            installed = info.enabled;
        } catch (Exception e) {
            Logger.error("moveSnsLink Error : " + e.getMessage());

            // When the first package is missing, the URL is appended to a fixed channel base.
            // Other packages fall back to the URL as given.
            if ("com.kakao.talk".equals(packageName)) {
                uri = Uri.parse("http://pf.kakao.com/" + url);
            } else {
                uri = Uri.parse(url);
            }
        }

        // The intent is tied to the package only when the app is installed and enabled, so the app
        // opens it rather than a browser.
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // 해당 앱이 설치 되어있는 경우
        if (installed) {
            //해당 앱으로 무조건 이동하도록 한다.
            intent.setPackage(packageName);
        }

        currentActivity.startActivity(intent);
    }

    /**
     * Decodes a data-URL image. It either saves the image to the gallery or writes it to the
     * external cache and shares it to a target app, then reports "true" or "false" to the given
     * callback.
     */
    public void saveScoreCard(String shareApp, final String imgData, final String callback) {
        //shareApp : D(다운로드), I(인스타), F(페북)
        //imgData : base64 형태
        final String fileName = "scorecard_" + BitmapUtils.timestamp() + ".jpg";
        // The two share targets need a real file. A download only needs the decoded bytes.
        final boolean isShareScoreCard = ("I".equals(shareApp) || "F".equals(shareApp)); // 임시로 파일을 만들어야 하는 대상

        boolean rtn = false;
        byte[] bytes = null;

        File file = null;
        Uri uri = null;
        if (isShareScoreCard) {
            // Every regular file in the external cache directory is deleted first, so only the
            // newest score card stays there.
            final File dir = PersonalApplication.getCurrentActivity().getExternalCacheDir();

            File[] fs = dir.listFiles();
            if (fs != null) {
                for (File f : fs) {
                    if (f.isFile()) {
                        f.delete();
                    }
                }
            }

            file = new File(dir, fileName);
            uri = Uri.fromFile(new File(dir, fileName));
        }

        // A data URL such as "data:image/jpeg;base64,AAAA" splits into the header
        // "data:image/jpeg;base64" and the payload "AAAA".
        final String[] base64Array = imgData.split(",");
        Logger.error("base64 : " + base64Array[0]);

        if (base64Array[0].contains("base64")) {
            try {
                // URL decoding turns each '+' into a space, so spaces are changed back to '+'
                // before the Base64 decode.
                bytes = Base64.decode(URLDecoder.decode(base64Array[1], "UTF-8").replace(" ", "+").getBytes(), Base64.NO_WRAP);

                if (file != null) {
                    final FileOutputStream fos = new FileOutputStream(file);
                    fos.write(bytes);
                    fos.close();
                }

                rtn = true;
            } catch (IOException e) {
                ToastHelper.getInstance().showLongKey("PSN_NA_037");
                MainWebView.getInstance().onResult(callback, "false");
                return;
            }

            // A download passes share type 2 with no path and saves the bytes to the gallery. The
            // two share targets pass 3 or 4 with the cache file's path and then share through the
            // helper.
            if ("D".equals(shareApp)) {
                AppConfig.shareSns(2, "");
                ToastHelper.getInstance().showShortKey("PSN_NA_036");
                saveImageToGallery(fileName, bytes);
            } else if (isShareScoreCard) {
                AppConfig.shareSns("I".equals(shareApp) ? 3 : 4, uri.getPath());
                shareScoreCardFile(AppConfig.getShareHelper());
            }

        } else {
            // An input without a base64 header shows a toast, and rtn stays false.
            ToastHelper.getInstance().showLongKey("PSN_NA_037");
        }

        MainWebView.getInstance().onResult(callback, "" + rtn);
    }

    public void shareScoreCardFile(ScoreCardFile helper) {
        final MainActivity currentActivity = PersonalApplication.getCurrentActivity();
        final File file = new File(helper.filePath);
        try {
            final Uri uri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(file);
            } else {
                uri = FileProvider.getUriForFile(currentActivity,
                        currentActivity.getPackageName() + ".provider",
                        file);
            }

            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The send goes only to the helper's target package.
            shareIntent.setPackage(helper.targetPackage);
            currentActivity.startActivity(shareIntent);

        } catch (Exception e) {
            // Any failure, including a file outside the provider's paths, is only logged.
            Logger.error("shareScoreCard Error : " + e.getMessage());
        }

    }

    //갤러리에 저장해주기 (다운로드)
    private void saveImageToGallery(String filename, byte[] data) {

        Context ctx = PersonalApplication.getCurrentActivity();

        // 이미지 메타데이터 설정
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // On API 29 and above, the image goes into a subfolder of Pictures through MediaStore. It
        // is marked pending while it is written and then made visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // API 29 이상: MediaStore를 사용

            // API 29에서 추가됨
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Zenvotix");
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);

            ContentResolver resolver = ctx.getContentResolver();
            // insert returns the content URI that is then opened for writing.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            try {
                ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w", null);
                if (pfd != null) {
                    // Try-with-resources closes the stream, which also closes the descriptor,
                    // before the pending flag is cleared.
                    try (FileOutputStream outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(pfd)) {
                        outputStream.write(data);
                    }

                    values.clear();
                    // Setting the pending flag back to 0 makes the finished image visible to other
                    // apps.
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);
                }
            } catch (IOException e) {
                ErrorReporter.getInstance().reportException(e);
            }

        } else {
            // API 29 미만: 기존 파일 시스템 사용

            final String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Zenvotix";
            File directory = new File(dir);

            if (!directory.exists()) {
                // The subfolder under the public Pictures directory is created when it is missing.
                directory.mkdirs();
            }

            File file = new File(directory, filename);
            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write(data);
                outputStream.close();
            } catch (IOException e) {
                ErrorReporter.getInstance().reportException(e);
            }

            // Before API 29 the file is written directly, and then its absolute path is registered
            // in the media index so that gallery apps can see it.
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }
}
