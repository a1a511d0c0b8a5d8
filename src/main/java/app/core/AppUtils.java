/*
 * Static helpers used by the rest of the app: they show dialogs, toggle window flags and
 * orientation, open the store, send SMS and restart or exit the process. They also configure
 * downloads, build authentication values and measure camera and system-bar sizes. Almost every
 * helper acts on PersonalApplication.getCurrentActivity(), so these calls need a current activity.
 * The only shared state is the cached camera preview configuration. PrefStore supplies the values
 * behind the auth code, and AppConfig receives download results.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Telephony;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import app.bridge.WebEventBridge;

import app.jsbridge.MainWebView;

import app.net.FormRequest;
import app.net.NetRequest;

import app.ui.ToastHelper;

import app.util.DeviceUtils;
import app.util.Logger;
import app.util.XorEncoder;

import app.model.CameraPreviewConfig;

import com.zenvotix.rawady.zenvotix.PersonalApplication;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("DefaultLocale")
public class AppUtils {

    /**
     * Filled on the first getCameraPreviewConfig call and returned unchanged afterwards, even when
     * that first call found no back camera and stored zero sizes.
     */
    private static CameraPreviewConfig cameraConfig = null;

    /**
     * HTTP 통신 시 인증키를 포함하는 메서드
     *
     * @param request NetRequest 객체
     * @param sendKey 인증키 전송 여부
     */
    public static void sendWithAuthKey(NetRequest request, boolean sendKey) {
        // A fresh map is set even when sendKey is false, so the request then gets an empty header
        // map.
        HashMap<String, String> headerMap = new HashMap<>();
        if (sendKey) {
            headerMap.put("AuthorizationKey", "YOUR_AUTHORIZATION_KEY");
        }
        request.setHeaders(headerMap);
    }

    /**
     * 알림창을 보여주는 메서드(onClickListener 이벤트 처리 포함)
     *
     * @param message 알림창에 보여줄 메시지
     * @param buttonText 버튼 텍스트
     * @param onClickListener OnClickListener 객체
     */
    public static void showAlert(String message, String buttonText, DialogInterface.OnClickListener onClickListener) {
        Activity context = PersonalApplication.getCurrentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setPositiveButton(buttonText, onClickListener);
        // Not cancelable, so back or an outside tap does not dismiss it and the only way out is
        // the button, whose listener then always runs.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 확인창을 보여주는 메서드(onClickListener 이벤트 처리 포함)
     *
     * @param message 메시지
     * @param leftText 긍정 버튼 텍스트
     * @param leftListener 긍정 버튼에 대한 OnClickListener 객체
     * @param rightText 부정 버튼 텍스트
     * @param rightListener 부정 버튼에 대한 OnClickListener 객체
     */
    public static void showConfirm(String message, String leftText, DialogInterface.OnClickListener leftListener, String rightText, DialogInterface.OnClickListener rightListener) {
        Activity context = PersonalApplication.getCurrentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setPositiveButton(leftText, leftListener)
                .setNegativeButton(rightText, rightListener);
        // Non-cancelable for the same reason as showAlert: the user must choose one of the two
        // buttons.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 푸시 수신 가능 여부 (첫 번째 알림 채널의 중요도만 확인)
     */
    public static boolean isNotificationEnabled() {
        Context context = PersonalApplication.getCurrentActivity();
        NotificationManagerCompat compat = NotificationManagerCompat.from(context);
        boolean enabled = compat.areNotificationsEnabled();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Iterator<NotificationChannel> channels = manager.getNotificationChannels().iterator();
            if (channels.hasNext()) {
                // On API 26 and later only the first channel in the returned list is checked, and
                // it must be both non-NONE and backed by the app-level switch. The
                // non-short-circuit & evaluates both sides; with no channels the app-level flag
                // alone decides.
                return channels.next().getImportance() != NotificationManager.IMPORTANCE_NONE & enabled;
            }
        }

        return enabled;
    }

    /**
     * 액티비티의 화면 캡처 방지(FLAG_SECURE) 설정
     *
     * @param isRelease 설정 해제 여부
     */
    public static void setScreenshotAllowed(boolean isRelease) {
        Activity activity = PersonalApplication.getCurrentActivity();

        // true removes FLAG_SECURE so screenshots are allowed again, and false adds it.
        if (isRelease) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 패키지 설치 여부 체크 후 미설치 시 해당 패키지 설치 화면으로 이동
     *
     * @param packageName 패키지명
     * @param callbackName 실행할 콜백 함수명
     */
    public static void openMarketIfNotInstalled(String packageName, String callbackName) {
        Context context = PersonalApplication.getCurrentActivity();
        boolean ret = DeviceUtils.isPackageInstalled(context, packageName);

        if (!ret) {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }

        // The callback always receives the installed state as "true" or "false", also after the
        // store was opened for a missing package.
        MainWebView.getInstance().onResult(callbackName, ret + "");
    }

    /**
     * zenvotix2 스킴 URI 처리
     *
     * @param uri zenvotix2 스킴 URI
     */
    public static boolean handleSchemeUri(Uri uri) {
        // A null URI yields a null scheme, so the comparison below fails and the method returns
        // false without touching the URI.
        String uriScheme = (uri != null) ? uri.getScheme() : null;
        if ("zenvotix2".equalsIgnoreCase(uriScheme)) {
            Logger.error("---------------------- zenvotix2 scheme called!! - " + uri.toString());

            String url = uri.getQueryParameter("url");
            String func = uri.getQueryParameter("func");
            // url takes precedence: func is only read when url is null or empty. A zenvotix2 URI
            // with neither parameter still returns true.
            if (!DeviceUtils.isNullOrEmpty(url)) {
                WebEventBridge.setShareUrl(url);
            } else if (!DeviceUtils.isNullOrEmpty(func)) {
                try {
                    func = URLDecoder.decode(func, "utf-8");
                } catch (Exception e1) {
                    // On a decode failure the still-encoded func is passed on below.
                    Logger.error("setCheckScheme : " + e1.getMessage());
                }
                WebEventBridge.setScriptFunc(func);
            }
            return true;
        }
        return false;
    }

    /**
     * 전달받은 문자열을 클립보드에 복사
     *
     * @param info 클립보드에 저장할 문자열
     */
    public static void copyToClipboard(String info) {
        Context context = PersonalApplication.getCurrentActivity();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", info);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        } else {
            // Without a clipboard service the user sees a toast and nothing is copied.
            ToastHelper.getInstance().showLongKey("PSN_NA_041");
        }
    }

    /**
     * Zero exits at once: the task goes to the back, all affinity activities finish and the
     * process ends. Any other value posts exitAppNow, which calls back here with 0. new Handler()
     * binds to the calling thread's Looper.
     */
    public static void exitApp(int delayMillisecond) {
        if (delayMillisecond == 0) {
            PersonalApplication.getCurrentActivity().moveTaskToBack(true);
            ActivityCompat.finishAffinity(PersonalApplication.getCurrentActivity());
            System.exit(0);
        } else {
            new Handler().postDelayed(AppUtils::exitAppNow, delayMillisecond);
        }
    }

    /**
     * Returns "" unless both a server key and a positive user index are stored. Example: userIdx
     * 42, clock 1000 s, stored diff 10 gives 990 and the inner string "000000042|990", which is
     * encoded with the server key and joined after the encoded "42" by "|".
     */
    public static String buildAuthCode() {
        String serverKey = PrefStore.getInstance().getAuthKey();
        int timeDiff = PrefStore.getInstance().getAuthTimeDiff();
        int userIdx = PrefStore.getInstance().getUserIdx();

        if (!DeviceUtils.isNullOrEmpty(serverKey) && userIdx > 0) {
            // Subtracting the stored offset brings the local clock onto the server's time base.
            int localTimeDiff = currentTimeSeconds() - timeDiff;
            return String.format("%s|%s"
                    , XorEncoder.encode(userIdx + "")
                    , XorEncoder.encodeWithKey(String.format("%09d|%d", userIdx, localTimeDiff), serverKey)
            );
        }
        return "";
    }

    public static int currentTimeSeconds() {
        long miliSeconds = System.currentTimeMillis();
        // Whole seconds since the epoch: 1700000000123 ms gives 1700000000, cast to int.
        return (int) (miliSeconds / 1000);
    }

    public static CameraPreviewConfig getCameraPreviewConfig() {
        if (cameraConfig != null) return cameraConfig;

        int cameraW = 0;
        int cameraH = 0;
        int surfaceW = 0;
        int surfaceH = 0;

        // The first back-facing camera found decides the result; the break below stops the scan.
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                int ratioW = 0, ratioh = 0, normalW = 0, normalH = 0;

                Camera cam = Camera.open(i);
                Camera.Parameters param = cam.getParameters();
                // Parameters are copied out and the camera is released at once, so the device is
                // not left holding the camera.
                cam.release();

                for (Camera.Size psize : param.getSupportedPreviewSizes()) {
                    int w = psize.width;
                    int h = psize.height;
                    Logger.error("width : " + w + ", height : " + h);
                    // 화면 비율과 일치하는 크기 중 640 이상인 가장 작은 폭을 우선 선택
                    if (AppConfig.screenWidth * w == AppConfig.screenHeight * h) {
                        if (ratioW == 0 || ratioW > w) {
                            if (w >= 640) {
                                ratioW = w;
                                ratioh = h;
                            }
                        }
                    } else {
                        if (normalW == 0 || normalW > w) {
                            if (w >= 640) {
                                normalW = w;
                                normalH = h;
                            }
                        }
                    }
                }

                // When no size matches the screen ratio, the smallest other size of at least 640
                // wide is used.
                if (ratioW == 0) {
                    ratioW = normalW;
                    ratioh = normalH;
                }

                cameraW = ratioW;
                cameraH = ratioh;
                surfaceW = AppConfig.screenWidth;
                // The surface fills the screen width and keeps the preview's ratio: 1080 * 1920 /
                // 1080 = 1920.
                surfaceH = surfaceW * cameraW / cameraH;
                break;
            }
        }

        Logger.error("QRCodeScanActivity cameraW: " + cameraW + ", cameraH : " + cameraH + ", surfaceW : " + surfaceW + ", surfaceH : " + surfaceH);

        cameraConfig = new CameraPreviewConfig(cameraW, cameraH, surfaceW, surfaceH);

        return cameraConfig;
    }

    public static String getDeviceIdentifier(Context context) {
        String id = null;
        // The Android ID is only tried on API 26 and later; older devices, or an empty ID, fall
        // back to the MAC address, and the result can still be null or empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            id = DeviceUtils.getAndroidId(context);
        }

        if (DeviceUtils.isNullOrEmpty(id)) {
            id = DeviceUtils.getMacAddress(context);
        }

        return id;
    }

    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        boolean showNavigationBar = context.getResources().getBoolean(id);

        // Without a shown navigation bar the height is 0 whatever the dimension resource holds.
        if (!showNavigationBar) {
            return 0;
        }

        id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }

        return 0;
    }

    public static int getStatusBarHeight(Context context) {
        // An identifier of 0 means the platform lacks the resource, so 0 is returned.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }

        return 0;
    }

    /**
     * Maps the mapi/type query pair to a code: scorecard 1; insta D→2, anything else 3; sns D→2,
     * I→3, F→4. Every other combination is 0. configureDownload treats codes 3 and up as SNS
     * shares.
     */
    public static int parseDownloadType(Uri uri) {
        String mapi = uri.getQueryParameter("mapi");
        String type = uri.getQueryParameter("type");

        if ("download_scorecard".equals(mapi)) {
            return 1;
        }
        if ("download_insta_scorecard".equals(mapi)) {
            if ("D".equals(type)) return 2;
            return 3;
        }
        if ("download_sns_scorecard".equals(mapi)) {
            if ("D".equals(type)) return 2;
            if ("I".equals(type)) return 3;
            if ("F".equals(type)) return 4;
        }
        return 0;
    }

    public static void openMarket(String packagename, boolean isExit) {
        Activity activity = PersonalApplication.getCurrentActivity();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));
        } catch (ActivityNotFoundException anfe) {
            // Without an app for market: links, the web store page is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packagename)));
        }

        if (isExit) {
            // The 400 ms delay lets the store activity start before the process is ended.
            exitApp(400);
        }
    }

    public static void openOwnStorePage(boolean isExit) {
        Activity activity = PersonalApplication.getCurrentActivity();
        String packageName = activity.getPackageName();
        openMarket(packageName, isExit);
    }

    public static boolean isNotPsnAccount() {
        String account = PrefStore.getInstance().getServerUrl();
        // true for any stored server URL value other than exactly "psn" or "apsn", including null.
        return !"psn".equals(account) && !"apsn".equals(account);
    }

    private static void exitAppNow() {
        exitApp(0);
    }

    private static void restartAppNow(Context context) {
        restartApp(context, 0);
    }

    public static void restartApp(Context context, int delayMillisecond) {
        Logger.error("restartApp : " + delayMillisecond);
        if (delayMillisecond == 0) {
            // Restarts from the launcher activity as a fresh task and then ends the current
            // process. A non-zero delay posts restartAppNow, which calls back with 0.
            Intent intent = Intent.makeRestartActivityTask(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
            context.startActivity(intent);
            System.exit(0);
        } else {
            new Handler().postDelayed(() -> restartAppNow(context), delayMillisecond);
        }
    }

    public static void sendSms(String number, String message) {
        if (DeviceUtils.isNullOrEmpty(message)) return;
        if (number.isEmpty()) return;

        Activity activity = PersonalApplication.getCurrentActivity();

        // 기본 SMS 앱 패키지 획득
        String smsAppPackage = Telephony.Sms.getDefaultSmsPackage(activity);

        // number may hold several recipients joined by ";" (see sendSmsToArray); the body goes in
        // the sms_body extra.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        sendIntent.putExtra("sms_body", message);

        // Targeting the default SMS app skips the chooser; without one, the system resolves the
        // intent.
        if (smsAppPackage != null) {
            sendIntent.setPackage(smsAppPackage);
        }

        activity.startActivity(sendIntent);
    }

    public static void sendSmsToArray(JSONArray smsInfoArray, String message) throws JSONException {
        if (smsInfoArray == null) return;
        if (DeviceUtils.isNullOrEmpty(message)) return;

        StringBuilder phoneBuffer = new StringBuilder();
        int smsInfoSize = smsInfoArray.length();
        // Numbers are joined with ";", so ["0101","0102"] becomes "0101;0102". A non-string
        // element makes getString throw JSONException.
        for (int i = 0; i < smsInfoSize; i++) {
            String number = smsInfoArray.getString(i);
            if (phoneBuffer.length() > 0) phoneBuffer.append(";");
            phoneBuffer.append(number);
        }

        sendSms(phoneBuffer.toString(), message);
    }

    public static void configureDownload(DownloadManager.Request request, Uri uri, String fileName) {
        String targetFilePath = "";

        int downloadType = AppUtils.parseDownloadType(uri);
        // Codes 3 and 4 (insta/sns image shares) go to the app cache without a notification. Codes
        // 0–2 go to public Downloads and notify only on completion.
        boolean isSns = downloadType >= 3;

        request.setNotificationVisibility(isSns ? DownloadManager.Request.VISIBILITY_HIDDEN : DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
        // Regular files in the external cache are deleted first, leaving only this download there;
        // subdirectories are kept.
        if (isSns) {
            File cacheDir = PersonalApplication.getCurrentActivity().getExternalCacheDir();

            // Delete cache
            File[] files = cacheDir.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }

            File file = new File(cacheDir, fileName);
            Uri targetUri = Uri.fromFile(file);
            request.setDestinationUri(targetUri);
            // targetFilePath stays "" for non-SNS downloads, and that empty path is what shareSns
            // receives.
            targetFilePath = targetUri.getPath();
        } else {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        }

        AppConfig.shareSns(downloadType, targetFilePath);
    }

    public static void setLandscape(boolean isLandscape) {
        Activity activity = PersonalApplication.getCurrentActivity();

        activity.setRequestedOrientation(
                isLandscape ? ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void addDeviceInfoParams(Context context, FormRequest request, boolean addAuthCode, boolean addDefaultHeader) {
        // 공통 파라미터
        HashMap<String, String> map = new HashMap<>();
        if (addAuthCode) map.put(AppConfig.authorizationKey, AppUtils.buildAuthCode());
        // Locale and country parameters are only added when addDefaultHeader is false; the auth
        // code is added independently of that.
        if (!addDefaultHeader) {
            map.put(AppConfig.localeKey, LocaleManager.getCurrentCountry(context));
            map.put(AppConfig.countryKey, LocaleManager.getCountryLanguage(context));
        }
        request.setParams(map);
    }
}
