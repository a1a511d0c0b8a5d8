package com.zenvotix.rawady.zenvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import app.jsbridge.ForegroundBrowser;

@RunWith(RobolectricTestRunner.class)
public class OverlayBrowserTest {
    static final String PAGE = "https://www.service.example/event/1";

    private static WebView overlay(AppHarness app) {
        return app.activity.findViewById(R.id.fgn_webview);
    }

    private static boolean shown(AppHarness app) {
        return ForegroundBrowser.getInstance().isReady() && containerOf(app).getVisibility() == View.VISIBLE;
    }

    private static View containerOf(AppHarness app) {
        View v = overlay(app);
        while (v.getParent() instanceof View && ((View) v.getParent()).getId() != R.id.app_box) v = (View) v.getParent();
        return v;
    }

    /** The page's call, run at once on the main thread without letting the app's time pass. */
    private static void callNow(AppHarness app, String func, String param, String key) throws Exception {
        Object bridge = shadowOf(app.mainWebView()).getJavascriptInterface("bridgeHandler");
        Method jsToNative = bridge.getClass().getMethod("jsToNative", String.class, String.class, String.class);
        jsToNative.setAccessible(true);
        jsToNative.invoke(bridge, func, param, key);
    }

    /** What the overlay's page does: window.opener.postMessage(data, origin). */
    private static void openerPostMessage(AppHarness app, String data, String origin) throws Exception {
        Object opener = shadowOf(overlay(app)).getJavascriptInterface("opener");
        Method post = opener.getClass().getMethod("postMessage", String.class, String.class);
        post.setAccessible(true);
        post.invoke(opener, data, origin);
        app.settle(300);
    }

    @Test
    public void windowOpenShowsTheOverlayThatTalksToThePageAndCloses() throws Exception {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");

        app.call("windowOpen", "{\"url\":\"" + PAGE + "\",\"showHeader\":false,\"anim\":false}", "w1");
        assertTrue(shown(app));
        assertEquals(PAGE, shadowOf(overlay(app)).getLastLoadedUrl());
        assertEquals(View.GONE, app.activity.findViewById(R.id.fgn_header).getVisibility());

        // postMessage: the page's message reaches the overlay's page.
        app.call("postMessage", "{\"msg\":\"hello\",\"origin\":\"https\"}", "pm");
        assertEquals("javascript:window.postMessage('hello','https');", shadowOf(overlay(app)).getLastLoadedUrl());

        // The overlay's opener.postMessage reaches the main page.
        openerPostMessage(app, "back", "fgn");
        assertEquals("javascript:window.postMessage('back','fgn');", shadowOf(app.mainWebView()).getLastLoadedUrl());

        // loadingComplete: the progress bar finishes fast.
        app.call("loadingComplete", "", "lc");
        LottieAnimationView progress = app.activity.findViewById(R.id.fgn_lottie_progress);
        assertEquals(3.0f, progress.getSpeed(), 0.001f);
        assertEquals(0, progress.getRepeatCount());

        // Opened by windowOpen, the close button and the back key ask the page to close it ...
        app.activity.findViewById(R.id.btn_fgn_close).performClick();
        assertEquals("javascript:window.proxyClose();", shadowOf(app.mainWebView()).getLastLoadedUrl());
        assertTrue(shown(app));
        app.activity.onBackPressed();
        assertTrue(ForegroundBrowser.getInstance().isReady());

        // ... which answers windowClose.
        app.call("windowClose", "", "wc");
        app.settle(700);
        assertFalse(ForegroundBrowser.getInstance().isReady());
        assertEquals(View.GONE, containerOf(app).getVisibility());
        assertEquals(1.0f, progress.getSpeed(), 0.001f);
    }

    @Test
    public void callBrowserClosesOnItsOwnExitListAndKeys() throws Exception {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");

        // call_browser with useClose: the close button asks the overlay's own page.
        // useLoading shows the loading box at once (it goes when the progress animation ends, which
        // Robolectric cuts from endless to one repeat, so it is read before any frame runs).
        callNow(app, "call_browser", "{\"url\":\"" + PAGE + "\",\"useClose\":true,\"useLoading\":true}", "c1");
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.fgn_loading_box).getVisibility());
        app.settle(300);
        assertTrue(shown(app));
        app.activity.findViewById(R.id.btn_fgn_close).performClick();
        assertEquals("javascript:window.proxyClose();", shadowOf(overlay(app)).getLastLoadedUrl());
        assertTrue(ForegroundBrowser.getInstance().isReady());

        app.call("windowClose", "", "wc");
        app.settle(700);
        assertFalse(ForegroundBrowser.getInstance().isReady());

        // Plain call_browser: a link to a URL in the server's exit list closes the overlay.
        app.call("call_browser", "{\"url\":\"" + PAGE + "\"}", "c0");
        assertTrue(shown(app));
        WebView view = overlay(app);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.service.example/member/logout?x=1"));
        app.settle(700);
        assertFalse(ForegroundBrowser.getInstance().isReady());

        // So do the back key and the close button.
        app.call("call_browser", "{\"url\":\"" + PAGE + "\",\"anim\":false}", "c2");
        assertTrue(shown(app));
        app.activity.onBackPressed();
        app.settle(700);
        assertFalse(ForegroundBrowser.getInstance().isReady());
        assertEquals(View.GONE, containerOf(app).getVisibility());

        app.call("call_browser", "{\"url\":\"" + PAGE + "\"}", "c3");
        assertTrue(shown(app));
        app.activity.findViewById(R.id.btn_fgn_close).performClick();
        app.settle(700);
        assertFalse(ForegroundBrowser.getInstance().isReady());
        assertEquals(View.GONE, containerOf(app).getVisibility());

        // fgn_browser hands the URL to the phone's browser.
        app.call("fgn_browser", "{\"url\":\"https://other.example/a\"}", "f");
        Intent view2 = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view2.getAction());
        assertEquals("https://other.example/a", view2.getDataString());
    }
}
