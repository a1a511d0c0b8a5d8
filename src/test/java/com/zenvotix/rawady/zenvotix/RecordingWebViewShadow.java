package com.zenvotix.rawady.zenvotix;

import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Test helper: keeps every URL any WebView is told to load, the page's javascript: answers included. */
@Implements(WebView.class)
public class RecordingWebViewShadow extends ShadowWebView {
    public static final List<String> LOADED = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        LOADED.add(url);
        super.loadUrl(url);
    }
}
