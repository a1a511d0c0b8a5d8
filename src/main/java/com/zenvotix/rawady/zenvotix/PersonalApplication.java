/*
 * Sets up the app's shared services once, when the process starts, and tracks the live
 * MainActivity for code that needs it. onCreate publishes the Application as a static instance,
 * opens the preference store and loads configuration. It then starts error reporting, analytics,
 * messaging and the bridge managers in a fixed order, and registers itself for activity lifecycle
 * callbacks last. The static instance and the current activity are shared by the whole process;
 * getAppContext works only after onCreate has set the instance.
 */
package com.zenvotix.rawady.zenvotix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.bridge.CountryPhoneManager;
import app.bridge.NotificationChannelManager;
import app.bridge.PermissionHelper;
import app.bridge.StoreLocationManager;
import app.bridge.WelcomeManager;
import app.core.AirbridgeTracker;
import app.core.AnalyticsHelper;
import app.core.AppConfig;
import app.core.BrazeBridge;
import app.core.IntroHelper;
import app.core.PrefStore;
import app.core.StepHistoryHelper;
import app.report.ErrorReporter;

/**
 * The Application: opens the app's stores and keeps the current MainActivity.
 */
public class PersonalApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static PersonalApplication instance;
    private static MainActivity currentActivity;

    public static PersonalApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static MainActivity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any init call, so code reached from those calls can already use getInstance
        // or getAppContext.
        instance = this;
        PrefStore.getInstance().open(this, getPackageName());
        // Configuration is loaded before the error reporter is set up because the reporter is
        // handed AppConfig.reportUrl.
        AppConfig.init(this);
        ErrorReporter.getInstance().init(this, AppConfig.reportUrl, null, 0);
        IntroHelper.getInstance().init();
        // Airbridge reads the analytics device id, so Amplitude starts first.
        AnalyticsHelper.getInstance().init(this);
        AirbridgeTracker.getInstance().init(this);
        BrazeBridge.getInstance().initialize(this);
        PermissionHelper.initPermissionMessages();
        CountryPhoneManager.getInstance().reset();
        WelcomeManager.getInstance().init();
        StoreLocationManager.getInstance().init();
        NotificationChannelManager.getInstance().reset();
        StepHistoryHelper.getInstance().init(this);
        // Registered after every service above has been started, so activity tracking begins with
        // them ready.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only MainActivity instances are kept, and each newly created one replaces the previous
        // reference.
        if (activity instanceof MainActivity) currentActivity = (MainActivity) activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compared by identity, so destroying an older MainActivity does not clear a newer one
        // created after it.
        if (activity == currentActivity) currentActivity = null;
    }

    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
}
