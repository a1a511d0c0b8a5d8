package com.zenvotix.rawady.zenvotix;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import app.ui.layouts.LayoutIds;

/**
 * The launcher: hosts the web views and the overlays inside R.id.app_box.
 */
public class MainActivity extends Activity {

    /** What a web controller hands the page's calls and their answers to. */
    public interface WebListener {
        void onResult(String key, String value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mainLayoutId);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
    }
}
