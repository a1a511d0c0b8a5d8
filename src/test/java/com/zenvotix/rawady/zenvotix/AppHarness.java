package com.zenvotix.rawady.zenvotix;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.webkit.WebView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/**
 * Test helper doing the host's part: the phone the app is installed on (its signing certificate),
 * the server stand-in, MainActivity started as Android starts it, and the web page, whose bridge
 * calls it delivers through the main WebView's "bridgeHandler" interface.
 */
public final class AppHarness {
    /** The certificate the app is signed with; the server stand-in accepts its SHA-256. */
    static final String SIGNING_CERTIFICATE = "stubs/server/data/app_signing.der";

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private AppHarness(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Installs the signed app, starts the server stand-in and MainActivity. */
    public static AppHarness start() {
        if (Boolean.getBoolean("harness.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        // Android always has a last-resort handler, which the app's crash reporter hands on to.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        }
        StandInServer.start();
        RecordingWebViewShadow.LOADED.clear();
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        SigningInfo signingInfo = new SigningInfo();
        try {
            byte[] certificate = Files.readAllBytes(Paths.get(SIGNING_CERTIFICATE));
            shadowOf(signingInfo).setSignatures(new Signature[]{new Signature(certificate)});
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        info.signingInfo = signingInfo;
        return new AppHarness(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /** Starts the app and waits until the intro has loaded the page from the server's menu reply. */
    public static AppHarness startUntilPageLoaded() {
        AppHarness app = start();
        app.await(() -> app.loaded().stream().anyMatch(u -> u.startsWith("https://")), 10000);
        return app;
    }

    public WebView mainWebView() {
        return activity.findViewById(R.id.main_web);
    }

    /** What the page does: window.bridgeHandler.jsToNative(func, param, key). */
    public void call(String func, String param, String key) {
        try {
            Object bridge = shadowOf(mainWebView()).getJavascriptInterface("bridgeHandler");
            Method jsToNative = bridge.getClass().getMethod("jsToNative", String.class, String.class, String.class);
            jsToNative.setAccessible(true);
            jsToNative.invoke(bridge, func, param, key);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle(300);
    }

    /** Every URL the app's WebViews were told to load, javascript: answers included, in order. */
    public List<String> loaded() {
        return RecordingWebViewShadow.LOADED;
    }

    /** The javascript: URLs loaded so far that contain the given text. */
    public boolean sent(String text) {
        return loaded().stream().anyMatch(u -> u.startsWith("javascript:") && u.contains(text));
    }

    /** The last answer the app gave the page for key (window.callbackFromNative), decoded; or null. */
    public String answer(String key) {
        String prefix = "javascript:window.callbackFromNative('" + key + "', '";
        String found = null;
        for (String url : loaded()) {
            if (url.startsWith(prefix)) found = url.substring(prefix.length(), url.length() - 2);
        }
        if (found == null) return null;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < found.length(); i++) {
            if (found.startsWith("\\u", i)) {
                out.append((char) Integer.parseInt(found.substring(i + 2, i + 6), 16));
                i += 5;
            } else {
                out.append(found.charAt(i));
            }
        }
        return out.toString();
    }

    /** Runs the main looper, its clock and the app's background threads for about ms milliseconds. */
    public void settle(long ms) {
        long end = System.nanoTime() + ms * 1_000_000;
        while (System.nanoTime() < end) step();
    }

    /** Runs the app until the condition holds or timeoutMs pass; returns the condition. */
    public boolean await(BooleanSupplier condition, long timeoutMs) {
        long end = System.nanoTime() + timeoutMs * 1_000_000;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) return false;
            step();
        }
        return true;
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
