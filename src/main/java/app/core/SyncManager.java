/*
 * Singleton that sends the intro-time and sync API requests through NetManager and handles their
 * parsed results. Every request is built with the current activity and submitted with the
 * PushMessageHandler from setCallback, so requests submitted before setCallback carry a null
 * handler. The on*Response methods turn results into app state: update checks, friend sync dates
 * saved in PrefStore, AppConfig session/network settings, GPS parameters and IntroScreen
 * transitions. On errors IntroScreen receives -3 when a request did not finish, -4 when it failed,
 * and -5 when it reported modified data.
 */
package app.core;

import app.bridge.UpdateChecker;

import api.AppVersionRequest;
import api.FriendAddRequest;
import api.MenuInfoRequest;
import api.StoreInfoRequest;
import api.SyncDateRequest;
import api.UserActivityRequest;

import app.jsbridge.CallbackRegistry;
import app.jsbridge.SssWebView;

import app.net.NetManager;

import app.push.handler.PushMessageHandler;

import app.ui.IntroScreen;
import app.ui.LoginState;

import app.util.Logger;

import com.zenvotix.rawady.zenvotix.PersonalApplication;

public class SyncManager {
    private PushMessageHandler callback;

    /**
     * The holder class is loaded on the first getInstance call, so the JVM creates the instance
     * lazily and only once.
     */
    private static class InstanceHolder {
        private static final SyncManager INSTANCE = new SyncManager();
    }

    public static SyncManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SyncManager() {
    }

    public void setCallback(PushMessageHandler callback) {
        this.callback = callback;
    }

    public void requestInitialSync() {
        // The app-version check is skipped entirely once the user is logged in.
        if (LoginState.getInstance().isLoggedIn()) {
            return;
        }

        AppVersionRequest request = new AppVersionRequest(PersonalApplication.getCurrentActivity());
        NetManager.getInstance().submit(request, callback);
    }

    public void requestMenuInfo() {
        int userIdx = PrefStore.getInstance().getUserIdx();
        MenuInfoRequest request = new MenuInfoRequest(PersonalApplication.getCurrentActivity(), userIdx);
        NetManager.getInstance().submit(request, callback);
    }

    public void requestStoreInfo() {
        StoreInfoRequest request = new StoreInfoRequest(PersonalApplication.getCurrentActivity());
        NetManager.getInstance().submit(request, callback);
    }

    public void requestSyncIfPending() {
        int userIdx = PrefStore.getInstance().getUserIdx();
        // Activity sync is only sent for a stored positive user index.
        if (userIdx > 0) {
            UserActivityRequest request = new UserActivityRequest(PersonalApplication.getCurrentActivity(), userIdx);
            NetManager.getInstance().submit(request, callback);
        }
    }

    public void onAppVersionResponse(AppVersionRequest request) {
        UpdateChecker.checkUpdate(request.data, true);
    }

    public void onFriendAddResponse(FriendAddRequest request) {
        CallbackRegistry.getInstance().invokeFunc("friend_add", request.response);
        // Storing the returned date lets the next friend sync continue from this point;
        // onSyncDateResponse stores it the same way.
        PrefStore.getInstance().setFriendSyncDate(request.lastPbSyncDate);
        Logger.error("saveSyncDate1 : " + request.lastPbSyncDate);
    }

    public void onSyncDateResponse(SyncDateRequest request) {
        PrefStore.getInstance().setFriendSyncDate(request.lastPbSyncDate);
        Logger.error("saveSyncDate2 : " + request.lastPbSyncDate);
    }

    public void onMenuInfoResponse(MenuInfoRequest request) {
        Logger.error("api.responseResult : " + request.isFinished());
        if (request.isFinished()) {
            if (request.success) {
                if (request.modified) {
                    // Modified data shows an alert and a -5 error, and returns before the GPS
                    // parameters below are applied.
                    SecurityHelper.showAlertForKeys("PSN_NA_021", "PSN_NA_024");
                    IntroScreen.getInstance().onNetworkError(-5);
                    return;
                } else {
                    AppConfig.sessionMin = request.sessionMin;
                    if (!request.fgnExitList.isEmpty()) {
                        // Entries are appended to AppConfig.fgnExitList, not replacing it.
                        AppConfig.fgnExitList.addAll(request.fgnExitList);
                    }
                    AppConfig.netTimeout = request.netTimeout;
                    IntroScreen.getInstance().onAppInfoLoaded(request.updateInfo);
                }
            } else {
                IntroScreen.getInstance().onNetworkError(-4);
            }
        } else {
            IntroScreen.getInstance().onNetworkError(-3);
        }
        // Reached for success, failure and unfinished requests alike, so GPS parameters are
        // applied from whatever values the request holds.
        GpsTracker.getInstance().setGpsParams(request.gpsTickMin, request.gpsMeter, request.gpsInterval, request.gpsTimeout);
    }

    public void onStoreInfoResponse(StoreInfoRequest request) {
        if (request.isFinished()) {
            if (request.success) {
                // Success opens the front-office URL in the web view; failures report -4 or -3
                // like the menu-info handler.
                SssWebView.getInstance().open(AppConfig.frontOfficeUrl, true);
            } else {
                IntroScreen.getInstance().onNetworkError(-4);
            }
        } else {
            IntroScreen.getInstance().onNetworkError(-3);
        }
    }
}
