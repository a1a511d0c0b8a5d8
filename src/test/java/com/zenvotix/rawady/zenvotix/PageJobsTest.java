/*
 * Sends the page's bridge calls that act on the screen, window and device, and those that answer
 * values, then checks each effect through Robolectric shadows or through the answer read back by
 * key. Most calls go through the harness. The toast call instead goes straight to the bridge's
 * jsToNative by reflection and is read after one looper idle, because the toast only shows for a
 * second. Permission status is checked in two ways: answered at once, or answered after a
 * permission request whose result the test feeds back.
 */
package com.zenvotix.rawady.zenvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;

import app.core.AppConfig;
import app.core.LocaleManager;
import app.core.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {

    @Test
    public void pageCallsReachTheScreenWindowAndDevice() throws Exception {
        AppHarness app = AppHarness.startUntilPageLoaded();

        // appCacheProgress: the intro shows the page's cache progress.
        app.settle(500);
        app.call("appCacheProgress", "{\"progress\":\"40\"}", "p");
        // A progress of "40" is shown on the intro as 40%.
        assertEquals("40%", ((TextView) app.activity.findViewById(R.id.tvIntroMsg2)).getText().toString());

        app.call("close_intro", "{\"user_idx\":0}", "k");

        // The toast shows for a second: read it as soon as the page's call has run.
        Object bridge = shadowOf(app.mainWebView()).getJavascriptInterface("bridgeHandler");
        // jsToNative is found on the object registered as bridgeHandler and made accessible, so
        // the call runs at once on this thread.
        java.lang.reflect.Method jsToNative = bridge.getClass().getMethod("jsToNative", String.class, String.class, String.class);
        jsToNative.setAccessible(true);
        jsToNative.invoke(bridge, "toast", "{\"msg\":\"PSN_NA_043\"}", "t");
        // One idle runs the work already posted without moving the clock, so the toast is still
        // there when it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View toast = app.activity.findViewById(R.id.toast_msg_txt);
        // The toast shows the translation of the key, not the key.
        assertEquals(LocaleManager.translate("PSN_NA_043"), ((TextView) toast).getText().toString());

        app.call("rotate", "{\"landscape\":true}", "r1");
        // landscape true gives user landscape; false gives portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, app.activity.getRequestedOrientation());
        app.call("rotate", "{\"landscape\":false}", "r2");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.activity.getRequestedOrientation());

        app.call("movie_active", "{\"isActive\":true}", "m1");
        // While a movie is active, the orientation is left unspecified and autoRotate is on;
        // ending it brings portrait back.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, app.activity.getRequestedOrientation());
        assertTrue(AppConfig.autoRotate);
        app.call("movie_active", "{\"isActive\":false}", "m2");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.activity.getRequestedOrientation());

        // FLAG_SECURE is masked out of the window flags: it must be set when screenshots are not
        // available and cleared when they are.
        int secure = WindowManager.LayoutParams.FLAG_SECURE;
        app.call("availableScreenShot", "{\"available\":false}", "s1");
        assertEquals(secure, app.activity.getWindow().getAttributes().flags & secure);
        app.call("availableScreenShot", "{\"available\":true}", "s2");
        assertEquals(0, app.activity.getWindow().getAttributes().flags & secure);

        app.call("copyClipBoard", "{\"msg\":\"ZX-1234\"}", "c");
        ClipboardManager clipboard = app.activity.getSystemService(ClipboardManager.class);
        // The clipboard's first item holds the copied text.
        assertEquals("ZX-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        app.call("setHistoryClear", "{\"fullpath\":\"/Home/score\"}", "h");
        // The full path goes to the page as routerReplace, with each slash escaped as \/.
        assertTrue(app.sent("window.routerReplace(\"\\/Home\\/score\")"));

        app.call("setupPushInfo", "{\"sStart\":22,\"sEnd\":7}", "sp");
        // Silent hours are stored as given, even though the start, 22, is greater than the end, 7.
        assertEquals(22, PrefStore.getInstance().getPushSilentStart());
        assertEquals(7, PrefStore.getInstance().getPushSilentEnd());

        app.call("setPushStatus", "", "ps");
        // setPushStatus opens this app's details screen in the system settings; its data is
        // "package:" followed by the package name.
        Intent settings = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.activity.getPackageName(), settings.getDataString());

        app.call("badge", "", "b");
        List<Intent> broadcasts = shadowOf(app.activity.getApplication()).getBroadcastIntents();
        // The last broadcast is the badge update with badge_count 0; the default of -1 would show
        // that the extra was missing.
        Intent badge = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(0, badge.getIntExtra("badge_count", -1));

        // The count of loaded URLs is the same before and after, so remove_application_cache loads
        // nothing new.
        int before = app.loaded().size();
        app.call("remove_application_cache", "", "rc");
        assertEquals(before, app.loaded().size());

        app.call("noSuchFunction", "{}", "u");
        // An unknown function triggers a nativeError event on the page, and the script sent names
        // the function.
        assertTrue(app.sent("window.triggerEvent(\"nativeError\"") && app.sent("noSuchFunction"));
    }

    @Test
    public void pageCallsAnswerTheirValues() {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");

        app.call("getWebScale", "", "w");
        // The answer echoes AppConfig.fontScale as webScale.
        assertEquals("{\"webScale\":" + AppConfig.fontScale + "}", app.answer("w"));

        app.call("app_version", "", "v");
        // The version must start with a digit and first must be true; the answer is printed if the
        // pattern fails.
        assertTrue(app.answer("v"), app.answer("v").matches("\\{\"app_ver\":\"[0-9][^\"]*\",\"first\":true\\}"));

        ConnectivityManager cm = app.activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Putting the Wi-Fi transport on the active network's capabilities gives wifi true and
        // mobile false.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        app.call("network_status", "", "n");
        assertEquals("{\"wifi\":true,\"mobile\":false}", app.answer("n"));

    }

    @Test
    public void permissionStatusAnswersGrantedOrAsksThenAnswers() {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");

        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine location is granted and camera is not; with show false, each status is answered at
        // once without a request.
        app.call("permissionStatus", "{\"type\":\"location\",\"show\":false}", "g1");
        assertEquals("{\"location\":\"true\"}", app.answer("g1"));
        app.call("permissionStatus", "{\"type\":\"camera\",\"show\":false}", "g2");
        assertEquals("{\"camera\":\"false\"}", app.answer("g2"));

        // Asked: the permission request goes out, and the answer comes with the user's choice.
        app.call("permissionStatus", "{\"type\":\"camera\",\"show\":true}", "a1");
        // With show true, nothing is answered yet: the answer waits for the result of the
        // permission request.
        assertNull(app.answer("a1"));
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result is fed back with the request's own code and permissions.
        app.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        app.settle(300);
        assertEquals("{\"camera\":\"true\"}", app.answer("a1"));
    }
}
