/*
 * Decides whether the app should prompt for an update, from a version payload sent by the web
 * layer. checkUpdate parses the payload into the static updateInfo, and only then does
 * showUpdatePopup call isUpdateAvailable, which reads those versions and writes forceLevel back
 * into the same object. showUpdatePopup reads that forceLevel to skip optional prompts during a
 * token refresh and to choose the message. The dialog itself is opened on the UI thread of the
 * current activity through LoginState.
 */
package app.bridge;

import android.app.Activity;

import com.zenvotix.rawady.zenvotix.PersonalApplication;

import app.ui.LoginState;
import app.util.DeviceUtils;
import app.util.Logger;

import model.UpdateInfo;

import org.json.JSONObject;

/**
 * Compares the installed version with the latestVersion and minimumVersion from the last
 * checkUpdate payload. It sets forceLevel 1 when minimum is newer and 0 when only latest is newer.
 */
public class UpdateChecker {
    /**
     * Holds the newest payload; isUpdateAvailable writes forceLevel into it and showUpdatePopup
     * reads it straight after, so both depend on checkUpdate having set it first.
     */
    private static UpdateInfo updateInfo;

    private static boolean isUpdateAvailable() {
        Activity activity = PersonalApplication.getCurrentActivity();

        String curAppVersion = DeviceUtils.getVersionName(activity, null);
        UpdateInfo info = updateInfo;
        String latestVersion = info.latestVersion;
        String minimumVersion = info.minimumVersion;

        // R 제거
        curAppVersion = curAppVersion.replace("R", "");
        latestVersion = latestVersion.replace("R", "");
        minimumVersion = minimumVersion.replace("R", "");

        Logger.error("UpdateTest : checkUpdate start : " + curAppVersion + ", " + latestVersion + ", " + minimumVersion);

        // If any of the three versions is empty, the answer is no update.
        if (DeviceUtils.isNullOrEmpty(curAppVersion) || DeviceUtils.isNullOrEmpty(latestVersion) || DeviceUtils.isNullOrEmpty(minimumVersion)) {
            return false;
        }

        try {
            // 버전 체크
            String[] arrCurVersion = curAppVersion.split("\\.");
            String[] arrVersion = minimumVersion.split("\\.");

            // 최소 버전과 비교
            for (int i = 0, size = Math.max(arrCurVersion.length, arrVersion.length); i < size; i++) {
                int curVer = i < arrCurVersion.length ? Integer.parseInt(arrCurVersion[i]) : 0;
                int ver = i < arrVersion.length ? Integer.parseInt(arrVersion[i]) : 0;

                // A newer part in the installed version ends the check here, and later parts are
                // not looked at.
                if (ver < curVer) {
                    break;
                } else if (ver > curVer) {
                    info.forceLevel = 1;
                    return true;
                }
            }
            // 최신 버전과 비교
            arrVersion = latestVersion.split("\\.");

            for (int i = 0, size = Math.max(arrCurVersion.length, arrVersion.length); i < size; i++) {
                int curVer = i < arrCurVersion.length ? Integer.parseInt(arrCurVersion[i]) : 0;
                int ver = i < arrVersion.length ? Integer.parseInt(arrVersion[i]) : 0;

                if (ver < curVer) {
                    break;
                } else if (ver > curVer) {
                    info.forceLevel = 0;
                    return true;
                }
            }
        } catch (NumberFormatException e) {
            Logger.error("NumberFormatException : " + e.getMessage());
        }

        return false;
    }

    private static boolean showUpdatePopup(boolean tokenRefresh) {
        Logger.error("UpdateTest : checkUpdatePopup : " + tokenRefresh + ", ");

        if (!isUpdateAvailable()) {
            return false;
        }

        // During a token refresh only forced updates are shown, and the method reports false for
        // an optional one.
        if (tokenRefresh && updateInfo.forceLevel == 0) {
            return false;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("force", updateInfo.forceLevel);
            // Level 0 shows the normal message and level 1 shows the force message.
            jsonObject.put("msg", updateInfo.forceLevel == 0 ? updateInfo.normalMessage : updateInfo.forceMessage);

            Activity activity = PersonalApplication.getCurrentActivity();

            // The dialog is opened on the UI thread because this check may run from a network
            // callback thread.
            activity.runOnUiThread(() -> openUpdateDialog(jsonObject, tokenRefresh));
        } catch (Exception e) {
            Logger.error("UpdateTest : UpdateInfo error : " + e.getMessage());
        }

        return true;
    }

    private static void openUpdateDialog(JSONObject jsonObject, boolean tokenRefresh) {
        try {
            LoginState.getInstance().showUpdateDialog(jsonObject, tokenRefresh);
        } catch (Exception e) {
            Logger.error("UpdateTest : openUpdateDialog error : " + e.getMessage());
        }
    }

    /**
     * The payload is parsed again on every call, so each check uses only the versions passed in
     * this time.
     */
    public static boolean checkUpdate(JSONObject checkVersion, boolean tokenRefresh) {
        updateInfo = new UpdateInfo(checkVersion);
        return showUpdatePopup(tokenRefresh);
    }
}
