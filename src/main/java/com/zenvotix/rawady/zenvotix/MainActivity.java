/*
 * Sets up the app's singletons and views on creation, routes intents, permission results and
 * activity results to the components that asked for them, and decides what the back key closes.
 * onCreate stores the screen size in AppConfig and hands one PushMessageHandler to WebBridge,
 * SyncManager and ImagePickerBridge before the views are attached. Activity results are told apart
 * by request code. The sign-in and file-chooser answers use fields set before their request, and
 * each is cleared after its one answer.
 */
package com.zenvotix.rawady.zenvotix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.zenvotix.rawady.zenvotix.manager.ContactManager;

import app.bridge.NotificationChannelManager;
import app.bridge.PermissionHelper;
import app.bridge.TtsManager;
import app.bridge.WebEventBridge;
import app.core.AdManager;
import app.core.AppConfig;
import app.core.AppUtils;
import app.core.GpsTracker;
import app.core.ImagePickerBridge;
import app.core.LocaleManager;
import app.core.ShakeDetector;
import app.core.StepCounter;
import app.core.SyncManager;
import app.core.WebBridge;
import app.jsbridge.ForegroundBrowser;
import app.jsbridge.JsNativeCallTask;
import app.jsbridge.MainWebView;
import app.jsbridge.SssWebView;
import app.report.ErrorReporter;
import app.push.handler.PushMessageHandler;
import app.ui.IntroScreen;
import app.ui.ToastHelper;
import app.ui.layouts.LayoutIds;

/**
 * The launcher: hosts the web views and the overlays inside R.id.app_box.
 */
public class MainActivity extends Activity {

    /** What a web controller hands the page's calls and their answers to. */
    public interface WebListener {
        /**
         * The key is the web callback's name and the value its answer. After sign-in, for example,
         * the value is "true" or "false".
         */
        void onResult(String key, String value);
        void onEvent(JsNativeCallTask task);
    }

    /** The web view's pending file chooser, answered from the chooser's activity result. */
    public ValueCallback<Uri[]> filesCallback;
    /** The file the camera writes to for the web view's file chooser ("file:" + path). */
    public String cameraFileUri;

    /** The web callback waiting for the Google Fit sign-in result (request 9200). */
    private String signInCallbackName;
    /**
     * This is null when no sign-in is pending, and a 9200 result that arrives while it is null is
     * ignored.
     */
    private WebListener signInListener;

    /**
     * A second call before the result arrives replaces the pair, so only the latest caller is
     * answered.
     */
    public void setSignInCallback(String callbackName, WebListener listener) {
        this.signInCallbackName = callbackName;
        this.signInListener = listener;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every resource lookup of this activity goes through the context LocaleManager builds
        // from the base context.
        super.attachBaseContext(LocaleManager.createLocalizedContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mainLayoutId);
        // The screen size is stored in pixels, as the display metrics report it.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AppConfig.screenWidth = metrics.widthPixels;
        AppConfig.screenHeight = metrics.heightPixels;

        LocaleManager.init();
        // This one handler instance is shared by WebBridge, SyncManager and ImagePickerBridge.
        // WebBridge also gets a Handler bound to the main thread.
        PushMessageHandler pushHandler = new PushMessageHandler();
        WebBridge.getInstance().init(new Handler(Looper.getMainLooper()), pushHandler);
        SyncManager.getInstance().setCallback(pushHandler);
        ImagePickerBridge.getInstance().init(pushHandler);
        TtsManager.getInstance().init(this);

        // Later views stack above earlier ones in app_box: the page, the store panel, the overlay
        // browser, the intro with its permission sheet, then the toast.
        MainWebView.getInstance().attach(this);
        SssWebView.getInstance().attach(this);
        ForegroundBrowser.getInstance().inflateView(this);
        IntroScreen.getInstance().init(this);
        ToastHelper.getInstance().attach(this);

        // Sensors, GPS and ads start only after every view is attached to the activity.
        StepCounter.getInstance().initialize(this);
        ShakeDetector.getInstance().start(this);
        GpsTracker.getInstance().initialize();
        AdManager.getInstance().init(this);

        // The launch intent is handled here, and intents arriving while the activity already
        // exists come through onNewIntent.
        handleIntent(getIntent());
        IntroScreen.getInstance().poll();
        // The reports stored since the last start, a crash's among them, go to the server.
        ErrorReporter.getInstance().sendReports(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /** The zenvotix2:// deep link, a tapped push and a tapped welcome notification. */
    private void handleIntent(Intent intent) {
        AppUtils.handleSchemeUri(intent.getData());
        // A push payload and the welcome flag are independent, so one intent can trigger both. The
        // club id defaults to 0 when it is absent.
        String push = intent.getStringExtra("push");
        if (push != null) NotificationChannelManager.getInstance().handlePushData(push);
        if (intent.getBooleanExtra("welcomePop", false)) {
            WebEventBridge.triggerWelcome("popup", intent.getIntExtra("club", 0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result goes to PermissionHelper whatever its request code, which is
        // left for PermissionHelper to match.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes not listed here are ignored.
        switch (requestCode) {
            case 8956:
                ImagePickerBridge.getInstance().onCameraActivityResult(resultCode, data);
                break;
            case 8957:
                ImagePickerBridge.getInstance().onAlbumActivityResult(resultCode, data);
                break;
            case 9000:
                // A contact pick that was canceled or failed sends nothing.
                if (resultCode == RESULT_OK) ContactManager.sendMessageFromIntent(data);
                break;
            case 9001:
                onFileChooserResult(resultCode, data);
                break;
            case 9100:
                // Only when the user accepts does GpsTracker ask for a location again, passing
                // true.
                if (resultCode == RESULT_OK) GpsTracker.getInstance().requestLocation(true);
                break;
            case 9200:
                if (signInListener == null) break;
                // Any result other than RESULT_OK counts as not signed in, so a cancel answers
                // "false" and tracking stays off. The listener is cleared afterwards, so a
                // repeated result is not answered twice.
                boolean signedIn = resultCode == RESULT_OK;
                if (signedIn) StepCounter.getInstance().startTracking(true);
                signInListener.onResult(signInCallbackName, String.valueOf(signedIn));
                signInListener = null;
                break;
        }
    }

    /** Answers the web view's file chooser: the picked files, or the camera's file. */
    private void onFileChooserResult(int resultCode, Intent data) {
        // With no chooser pending, the result is dropped.
        if (filesCallback == null) return;
        Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        // When the result carries no file, such as after a camera shot, parseResult gives null,
        // and the camera's file stands in if one was set. A canceled pick stays null.
        if (result == null && resultCode == RESULT_OK && cameraFileUri != null) {
            result = new Uri[]{Uri.parse(cameraFileUri)};
        }
        // The pending chooser is answered once, with null for a cancel, and then cleared.
        filesCallback.onReceiveValue(result);
        filesCallback = null;
    }

    @Override
    public void onBackPressed() {
        // The back key closes the topmost layer first: the overlay browser, then the store panel.
        // While an ad shows, the key does nothing. Otherwise the page gets the event if AppConfig
        // allows it, and only then does the activity's default back handling run.
        if (ForegroundBrowser.getInstance().isReady()) {
            ForegroundBrowser.getInstance().goBackOrExit();
        } else if (SssWebView.getInstance().isReady()) {
            SssWebView.getInstance().close();
        } else if (AdManager.getInstance().isAdShowing()) {
            return;
        } else if (AppConfig.backButtonEnabled) {
            WebEventBridge.triggerBackButton();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The shake sensor is stopped and speech is released before the activity goes away.
        ShakeDetector.getInstance().stop(this);
        TtsManager.getInstance().destroy();
        super.onDestroy();
    }
}
