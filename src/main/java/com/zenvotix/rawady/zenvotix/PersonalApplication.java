package com.zenvotix.rawady.zenvotix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.core.PrefStore;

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
        instance = this;
        PrefStore.getInstance().open(this, getPackageName());
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof MainActivity) currentActivity = (MainActivity) activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == currentActivity) currentActivity = null;
    }

    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
}
