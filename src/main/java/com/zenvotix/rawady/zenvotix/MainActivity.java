package com.zenvotix.rawady.zenvotix;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.ValueCallback;

import app.core.AppConfig;
import app.jsbridge.JsNativeCallTask;
import app.ui.layouts.LayoutIds;

/**
 * The launcher: hosts the web views and the overlays inside R.id.app_box.
 */
public class MainActivity extends Activity {

    /** What a web controller hands the page's calls and their answers to. */
    public interface WebListener {
        void onResult(String key, String value);
        void onEvent(JsNativeCallTask task);
    }

    /** The web view's pending file chooser, answered from the chooser's activity result. */
    public ValueCallback<Uri[]> filesCallback;
    /** The file the camera writes to for the web view's file chooser ("file:" + path). */
    public String fallbackUrl;

    /** The web callback waiting for the Google Fit sign-in result (request 9200). */
    private String signInCallbackName;
    private WebListener signInListener;

    public void setSignInCallback(String callbackName, WebListener listener) {
        this.signInCallbackName = callbackName;
        this.signInListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mainLayoutId);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AppConfig.adWidth = metrics.widthPixels;
        AppConfig.adHeight = metrics.heightPixels;
    }
}
