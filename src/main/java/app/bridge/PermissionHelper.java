/*
 * Requests Android runtime permissions on behalf of the web layer and routes each outcome back to
 * the feature that asked. A request method picks the permission set for the running OS version and
 * calls requestPermissions. That call returns true when every permission is already held;
 * otherwise it stores the caller's PermissionRequest under the request code and shows the system
 * dialog. The platform later calls onRequestPermissionsResult with the same code, which looks up
 * the stored request, runs the feature or reports a PERM failure, and then shows a toast or a
 * settings dialog for any refusal. initPermissionMessages must run first because it creates the
 * pending-request map and the failure template. A second path caches grant states in PrefStore so
 * that permissions revoked later can be detected.
 */
package app.bridge;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenvotix.rawady.zenvotix.MainActivity;
import com.zenvotix.rawady.zenvotix.PersonalApplication;

import app.core.ImagePickerBridge;
import app.core.LocaleManager;
import app.core.PrefStore;
import app.core.GpsTracker;
import app.core.StepCounter;
import app.core.StepHistoryHelper;
import app.core.WebBridge;
import app.jsbridge.CallbackRegistry;
import app.ui.LoginState;
import app.ui.ToastHelper;
import app.util.DeviceUtils;
import app.util.Logger;

import app.model.StepRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 권한 요청 처리 및 WebView 연동 유틸리티
 */
public class PermissionHelper {

    public static String locationRequestKey = "";
    /**
     * Maps a permission name to the translation key used to name it in refusal text. It is filled
     * by initPermissionMessages, and a permission missing from it is still counted as denied but
     * adds no text.
     */
    public static HashMap<String, String> permissionMessages = new HashMap<>();
    /**
     * requestPermissions fills this with the permissions that were denied and had no rationale
     * just before the dialog appeared; onRequestPermissionsResult then prunes it. Because it is
     * cleared on each request, it only ever holds entries from the latest request.
     */
    public static ArrayList<String> deniedPermissions = new ArrayList<>();

    /**
     * Null until initPermissionMessages runs. Entries are keyed by request code and are not
     * removed after their result is handled, so a later request with the same code replaces the
     * earlier one.
     */
    private static SparseArray<PermissionRequest> pendingRequests;
    /**
     * A String.format pattern with one %s for the message, set in initPermissionMessages and used
     * by sendPermissionError.
     */
    private static String failureTemplate;

    /**
     * 권한 요청 시 필요한 컨텍스트 정보를 보관하는 객체
     */
    public static class PermissionRequest {
        /**
         * Passed on to the feature call once the result arrives, for example as the target of the
         * photo picker, the contact list or the callback registry.
         */
        public String target;
        public MainActivity.WebListener callback;
        /**
         * Only the photo cases read these: code 113 uses height and quality, and code 118 uses all
         * three.
         */
        public int width, height, quality;
        /**
         * Codes 130–134 use this as the key of the JSON reply; if it was never set, the key
         * becomes the text null.
         */
        public String extra;

        public PermissionRequest(String target) { this.target = target; }
        public PermissionRequest(String target, MainActivity.WebListener callback) {
            this.target = target;
            this.callback = callback;
        }
        public PermissionRequest(String target, int width, int height, int quality) {
            this.target = target;
            this.width = width;
            this.height = height;
            this.quality = quality;
        }
        public PermissionRequest(String target, String extra) {
            this.target = target;
            this.extra = extra;
        }
    }

    /**
     * Throws if initPermissionMessages has not created the map yet.
     */
    public static void putPendingRequest(int requestCode, PermissionRequest request) {
        pendingRequests.append(requestCode, request);
    }

    // =====================================================================
    // 권한 요청 메서드
    // =====================================================================

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean requestPhone(PermissionRequest request, int requestCode) {
        // Tiramisu and above ask for both phone permissions, O up to Tiramisu asks only for
        // READ_PHONE_NUMBERS, and older versions ask only for READ_PHONE_STATE;
        // isFeatureGranted("call") checks the matching single permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            final String[] permissions = new String[] { Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE };
            return requestPermissions(request, permissions, requestCode);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String[] permissions = new String[] { Manifest.permission.READ_PHONE_NUMBERS };
            return requestPermissions(request, permissions, requestCode);
        } else {
            final String[] permissions = new String[] { Manifest.permission.READ_PHONE_STATE };
            return requestPermissions(request, permissions, requestCode);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean requestCamera(PermissionRequest request, int requestCode) {
        // From Q on, only the camera is requested; older versions also ask for external storage
        // read and write in the same dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final String[] permissions = new String[] { Manifest.permission.CAMERA };
            return requestPermissions(request, permissions, requestCode);
        } else {
            final String[] permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
            return requestPermissions(request, permissions, requestCode);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean requestCameraOnly(PermissionRequest request, int requestCode) {
        final String[] permissions = new String[] { Manifest.permission.CAMERA };
        return requestPermissions(request, permissions, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean requestStoragePermission(PermissionRequest request, int requestCode) {
        return requestMediaOrStorage(request, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean requestMediaOrStorage(PermissionRequest request, int requestCode) {
        // Tiramisu and above ask for image media access; older versions ask for external storage
        // read and write instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            final String[] permissions = new String[] { Manifest.permission.READ_MEDIA_IMAGES };
            return requestPermissions(request, permissions, requestCode);
        } else {
            final String[] permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
            return requestPermissions(request, permissions, requestCode);
        }
    }

    public static boolean requestActivityRecognition(PermissionRequest request, int requestCode) {
        final String[] permissions = new String[] { Manifest.permission.ACTIVITY_RECOGNITION };
        return requestPermissions(request, permissions, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean requestContacts(PermissionRequest request, int requestCode) {
        final String[] permissions = new String[] { Manifest.permission.READ_CONTACTS };
        return requestPermissions(request, permissions, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean requestLocation(PermissionRequest request, int requestCode) {
        final String[] permissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
        return requestPermissions(request, permissions, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean requestAllPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            final String[] permissions = new String[] { Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS };
            // No request object is passed, so nothing is stored under 101; the result handler only
            // uses this code to retry when the dialog returned no results.
            return requestPermissions(null, permissions, 101);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String[] permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
            return requestPermissions(null, permissions, 101);
        } else {
            final String[] permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
            return requestPermissions(null, permissions, 101);
        }
    }

    public static boolean requestPermissionByName(PermissionRequest request, String permissionName) {
        // Each feature name has its own request code, and codes 130–134 share one reply path in
        // onRequestPermissionsResult; for example, "location" uses 131. An unknown name returns
        // false without asking.
        switch (permissionName) {
            case "camera":
            case "film":
                return requestCamera(request, 134);
            case "location":
                return requestLocation(request, 131);
            case "storage":
                return requestStoragePermission(request, 130);
            case "contact":
                return requestContacts(request, 133);
            case "call":
                return requestPhone(request, 132);
            default:
                return false;
        }
    }

    // =====================================================================
    // 핵심 권한 요청 로직
    // =====================================================================
    private static boolean requestPermissions(PermissionRequest request, String[] permissions, int requestCode) {
        // Every check and the dialog run against the activity PersonalApplication currently
        // reports.
        MainActivity activity = PersonalApplication.getCurrentActivity();
        boolean allGranted = true;
        for (String permission : permissions) {
            int state = ContextCompat.checkSelfPermission(activity, permission);
            // A single denied permission is enough to make the whole set count as not granted.
            if (state == PackageManager.PERMISSION_DENIED) allGranted = false;
        }

        if (!allGranted) {
            // Stored before the dialog so the result handler can find the request under the same
            // code.
            if (request != null) putPendingRequest(requestCode, request);
            deniedPermissions.clear();
            for (String permission : permissions) {
                boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                boolean isDenied = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED;
                // A permission that is denied and shows no rationale has either never been asked
                // or was refused for good; the result handler uses the later rationale state to
                // tell these two apart.
                if (!rationale && isDenied) deniedPermissions.add(permission);
            }
            // The dialog asks for the full array again, including permissions already granted, so
            // grantResults in the callback lines up with this array index by index.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        // False only means a dialog was started; the outcome arrives later through
        // onRequestPermissionsResult.
        return allGranted;
    }

    // =====================================================================
    // 권한 결과 처리 (콜백)
    // =====================================================================
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MainActivity activity = PersonalApplication.getCurrentActivity();
        String deniedMessages = "";
        int deniedCount = 0;

        // Counts every denied entry but names only mapped permissions. If fine and coarse location
        // are both denied, deniedCount is 2 and the text holds one name, because only
        // ACCESS_FINE_LOCATION has a translation key.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                deniedCount++;
                deniedMessages = appendDeniedMessage(deniedMessages, permissions[i]);
                Logger.error("onRequestPermissionsResult : " + permissions[i] + ", " + deniedMessages);
            }
        }

        Logger.error("gpsTest grantResults.length : " + grantResults.length);
        // May be null for codes that were requested without a request object, such as 101.
        PermissionRequest pending = pendingRequests.get(requestCode);

        switch (requestCode) {
            case 101:
                // An empty result array comes from an interrupted dialog, so the whole request is
                // started again and the refusal message below is skipped.
                if (grantResults.length == 0) { requestAllPermissions(); return; }
                break;
            case 111:
                // Reports the outcome either way; the second argument is true only when nothing
                // was denied.
                if (pending != null) WebBridge.getInstance().sendPhoneInfo(pending.target, deniedCount == 0);
                break;
            case 113:
                if (deniedCount == 0) {
                    if (pending != null) ImagePickerBridge.getInstance().openCamera(pending.target, pending.height, pending.quality);
                } else {
                    sendPermissionError("PSN_NA_028", "PSN_NA_031", "photo_upload");
                }
                break;
            case 116:
                if (deniedCount == 0) {
                    if (pending != null) WebBridge.getInstance().loadContactListAsync(pending.target);
                } else {
                    sendPermissionError("PSN_NA_029", "PSN_NA_031", "contact_list");
                }
                break;
            case 117:
                if (deniedCount == 0) {
                    try { WebBridge.getInstance().sendFriendsAsync(); }
                    catch (Exception e) { Logger.error(e.toString()); }
                } else {
                    sendPermissionError("PSN_NA_029", "PSN_NA_031", "friend_add");
                }
                break;
            case 118:
                if (deniedCount == 0) {
                    if (pending != null) ImagePickerBridge.getInstance().openAlbum(pending.target, pending.width, pending.height, pending.quality);
                } else {
                    sendPermissionError("PSN_NA_026", "PSN_NA_031", "photo_upload");
                }
                break;
            case 130:
            case 131:
            case 132:
            case 133:
            case 134:
                // Replies with the outcome as a string. For a request whose extra is "camera" and
                // which was fully granted, the payload is {"camera":"true"}.
                if (pending != null) CallbackRegistry.getInstance().unregister(
                    pending.target,
                    "{\"" + pending.extra + "\":\"" + (deniedCount == 0) + "\"}"
                );
                break;
            case 140:
                if (deniedCount == 0) {
                    if (pending != null) {
                        // When GPS is off, the location settings check runs instead of a location
                        // fix.
                        if (!DeviceUtils.isGpsEnabled(activity)) GpsTracker.getInstance().checkLocationSettings();
                        else GpsTracker.getInstance().requestLocation(true);
                    }
                } else {
                    // A refusal still answers the web side through sendLastLocation with 0.
                    WebEventBridge.sendLastLocation(0);
                }
                break;
            case 150:
                if (deniedCount == 0) {
                    // Completes QrResultHandler.handleQrRequest, which asks for the camera under
                    // this code and returns without opening the scanner when the permission is not
                    // yet held.
                    WebBridge.getInstance().openQrScanner();
                }
                break;
            case 160:
                // This break only leaves the switch, so the refusal message below is still shown
                // when nothing was stored.
                if (pending == null) break;
                boolean accessToken = false;
                if (deniedCount == 0) {
                    // Sign-in is only attempted when all permissions were granted; otherwise
                    // accessToken stays false and the step sync still runs.
                    accessToken = StepCounter.getInstance().requestSignIn(pending.target, pending.callback);
                }
                long caddieModeTime = PrefStore.getInstance().getCaddieModeTime();
                // The lambda needs effectively final values, hence this copy of the flag.
                final boolean finalAccessToken = accessToken;
                StepCounter.getInstance().syncSteps(() -> sendCallbackResult(finalAccessToken, caddieModeTime, pending));
                break;
        }

        // 거부된 권한 메시지 표시
        if (deniedCount > 0) {
            // Only a permission still denied with no rationale was refused for good; a first refusal now has one.
            deniedPermissions.removeIf(permission -> ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                    || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
            // The settings dialog only appears when every denial in this result was a refusal for
            // good. For CAMERA and READ_CONTACTS both refused for good, the list size 2 equals
            // deniedCount 2; if either was a first refusal, a toast is shown instead.
            if (!deniedPermissions.isEmpty() && deniedPermissions.size() == deniedCount) {
                showSettingsDialog(LocaleManager.translateFormat("PSN_NA_045", deniedMessages));
            } else {
                // Code 101 uses its own toast text; every other code uses PSN_NA_046.
                String msg = requestCode == 101 ?
                    LocaleManager.translateFormat("PSN_NA_047", deniedMessages) :
                    LocaleManager.translateFormat("PSN_NA_046", deniedMessages);
                ToastHelper.getInstance().showLong(msg);
            }
        }
    }

    /**
     * Runs after syncSteps finishes, so the step list it reads includes the synced data.
     */
    private static void sendCallbackResult(boolean accessToken, long timestamp, PermissionRequest pending) {
        List<StepRecord> stepList = StepHistoryHelper.getInstance().getStepList();
        JSONObject stepInfo = StepHistoryHelper.getInstance().createStepJson(accessToken, stepList);
        StepHistoryHelper.getInstance().requestTotalDistance(timestamp, stepInfo, pending.target, pending.callback);
    }

    private static String appendDeniedMessage(String deniedMessages, String permission) {
        if (permissionMessages.containsKey(permission)) {
            // Adds ", " before every name except the first, for example "A" and then "A, B".
            String separator = DeviceUtils.isNullOrEmpty(deniedMessages) ? "" : ", ";
            deniedMessages += separator + LocaleManager.translate(permissionMessages.get(permission));
        }
        return deniedMessages;
    }

    // =====================================================================
    // 권한 상태 확인
    // =====================================================================
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isGranted(String permission) {
        MainActivity activity = PersonalApplication.getCurrentActivity();
        // Without a current activity the permission is reported as not granted instead of being
        // checked.
        if (activity == null) return false;
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isFeatureGranted(String feature) {
        String permission;
        // Maps each feature to a single permission, so "location" checks only fine location; an
        // unknown feature returns false.
        switch (feature) {
            case "camera": case "film":
                permission = Manifest.permission.CAMERA; break;
            case "contact":
                permission = Manifest.permission.READ_CONTACTS; break;
            case "location":
                permission = Manifest.permission.ACCESS_FINE_LOCATION; break;
            case "call":
                permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Manifest.permission.READ_PHONE_NUMBERS : Manifest.permission.READ_PHONE_STATE;
                break;
            case "storage":
                permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
                break;
            default:
                return false;
        }
        return isGranted(permission);
    }

    // =====================================================================
    // 초기화
    // =====================================================================
    public static void initPermissionMessages() {
        // Calling this again replaces the map and drops every stored pending request.
        pendingRequests = new SparseArray<>();

        // Only the storage and phone permissions that match the running OS version get a key,
        // which mirrors what the request methods ask for on that version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionMessages.put(Manifest.permission.READ_MEDIA_IMAGES, "PSN_NA_026");
        } else {
            permissionMessages.put(Manifest.permission.READ_EXTERNAL_STORAGE, "PSN_NA_026");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permissionMessages.put(Manifest.permission.READ_PHONE_NUMBERS, "PSN_NA_027");
        } else {
            permissionMessages.put(Manifest.permission.READ_PHONE_STATE, "PSN_NA_027");
        }

        permissionMessages.put(Manifest.permission.CAMERA, "PSN_NA_028");
        permissionMessages.put(Manifest.permission.READ_CONTACTS, "PSN_NA_029");
        permissionMessages.put(Manifest.permission.ACCESS_FINE_LOCATION, "PSN_NA_030");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionMessages.put(Manifest.permission.ACTIVITY_RECOGNITION, "PSN_NA_088");
        }

        // For a message X the failure JSON becomes {"result":false, "fail":{"code":"PERM",
        // "msg":"X"}}.
        failureTemplate = "{\"result\":false, \"fail\":{\"code\":\"PERM\", \"msg\":\"%s\"}}";
    }

    /**
     * 권한 상태를 조회해 PrefStore에 저장.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void updateAllPermissionStates(Context context) {
        // Saves a true or false flag for each permission, keyed by the permission name, so that
        // hasRevokedPermission can compare against it later.
        updatePermissionState(context, Manifest.permission.CAMERA);
        updatePermissionState(context, Manifest.permission.READ_CONTACTS);
        updatePermissionState(context, Manifest.permission.ACCESS_FINE_LOCATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            updatePermissionState(context, Manifest.permission.READ_PHONE_NUMBERS);
        } else {
            updatePermissionState(context, Manifest.permission.READ_PHONE_STATE);
        }

        updatePermissionState(context, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            updatePermissionState(context, Manifest.permission.ACTIVITY_RECOGNITION);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void updatePermissionState(Context context, String permission) {
        boolean granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        // Each call overwrites the previous flag for that permission.
        PrefStore.getInstance().putFlag(permission, granted);
    }

    /**
     * PrefStore 캐시에 표시된 권한 중 현재 허용되지 않은 것이 있는지 확인
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasRevokedPermission(Context context) {
        // Stops at the first permission that was granted when last cached and is not granted now.
        if (isPermissionRevoked(context, Manifest.permission.CAMERA)) return true;
        if (isPermissionRevoked(context, Manifest.permission.READ_CONTACTS)) return true;
        if (isPermissionRevoked(context, Manifest.permission.ACCESS_FINE_LOCATION)) return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isPermissionRevoked(context, Manifest.permission.READ_PHONE_NUMBERS)) return true;
        } else {
            if (isPermissionRevoked(context, Manifest.permission.READ_PHONE_STATE)) return true;
        }
        // On Q and above this last check uses ACTIVITY_RECOGNITION; below Q it uses
        // READ_EXTERNAL_STORAGE.
        String storagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
            Manifest.permission.ACTIVITY_RECOGNITION : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (isPermissionRevoked(context, storagePermission)) return true;
        return false;
    }

    // 현재 허용되지 않았지만 PrefStore 플래그가 설정된 경우 true
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isPermissionRevoked(Context context, String permission) {
        boolean granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        // A permission that has never been cached is reported as revoked only if isFlagSet returns
        // true for a missing key.
        if (!granted) return PrefStore.getInstance().isFlagSet(permission);
        else return false;
    }

    /**
     * 스토리지 권한 경고 표시
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkStoragePermissionWarning() {
        // Q and above always return true without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            MainActivity activity = PersonalApplication.getCurrentActivity();
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                // Below Q is also below Tiramisu, so initPermissionMessages has stored the
                // READ_EXTERNAL_STORAGE key that this lookup reads.
                String translated = LocaleManager.translate(permissionMessages.get(Manifest.permission.READ_EXTERNAL_STORAGE));
                String message = LocaleManager.translateFormat("PSN_NA_046", translated);
                ToastHelper.getInstance().showLong(message);
                return false;
            }
        }
        return true;
    }

    public static void sendPermissionError(String permissionNameKey, String messageKey, String eventName) {
        String translated = LocaleManager.translate(permissionNameKey);
        String message = LocaleManager.translateFormat(messageKey, translated);
        // Sends the failure JSON to the function registered under the event name, for example
        // "photo_upload" after a camera refusal.
        CallbackRegistry.getInstance().invokeFunc(eventName, String.format(failureTemplate, message));
    }

    // ===== 거부 시 안내 다이얼로그 =====
    private static void showSettingsDialog(String message) {
        // An empty refusal text shows no dialog.
        if (DeviceUtils.isNullOrEmpty(message)) return;

        String cancel = LocaleManager.translate("PSN_NA_055");
        String setting = LocaleManager.translate("PSN_NA_056");

        LoginState.getInstance().showDialog("Setting", message, cancel, setting, new LoginState.Listener() {
            @Override
            public void onConfirm(String type) {
                MainActivity activity = PersonalApplication.getCurrentActivity();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                intent.setData(uri);
                // Opens this app's details page in system settings, where the user can grant a
                // permission that the dialog can no longer ask for.
                activity.startActivityForResult(intent, 9002);
            }
            @Override
            public void onCancel(String type) {}
        }, true);
    }
}
