/*
 * Exercises the main WebView's client, chrome client and download listener once the page is loaded
 * and the intro closed. Links are fed to shouldOverrideUrlLoading and the activity they start is
 * checked; prompts and popups are answered through the dialogs shown; the file chooser is
 * completed by delivering activity results; deep links arrive as new intents. The
 * FileChooserParams shadow is registered through the class's Config so chooser results can be
 * parsed without a WebView provider.
 */
package com.zenvotix.rawady.zenvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewJobsTest.ShadowFileChooserParams.class)
public class WebViewJobsTest {

    /** The phone's WebView answers parseResult (Robolectric has no WebView provider): the picked Uri, if any. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        public static Uri[] parseResult(int resultCode, Intent data) {
            // Returns one Uri only for RESULT_OK with an intent carrying data, and null otherwise,
            // so a camera result without data leaves the app to supply the picture's Uri itself.
            if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return null;
            return new Uri[]{data.getData()};
        }
    }

    /**
     * Asserts that the client takes the link over, lets the app settle 100 ms, then returns the
     * activity it started, failing when none was started.
     */
    private static Intent linkOpens(AppHarness app, String url) {
        WebView view = app.mainWebView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertTrue(url, client.shouldOverrideUrlLoading(view, url));
        app.settle(100);
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertNotNull(url, started);
        return started;
    }

    @Test
    public void linksForOtherAppsAndDownloadsLeaveTheWebView() {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");

        Intent tel = linkOpens(app, "tel:01012345678");
        assertEquals(Intent.ACTION_VIEW, tel.getAction());
        assertEquals("tel:01012345678", tel.getDataString());
        assertEquals("sms:01012345678", linkOpens(app, "sms:01012345678").getDataString());
        assertEquals("market://details?id=com.example.pay", linkOpens(app, "market://details?id=com.example.pay").getDataString());
        // An intent: link whose app is missing goes to the store for its package.
        assertEquals("market://search?q=pname:com.example.scan",
                linkOpens(app, "intent://scan/#Intent;scheme=zxscan;package=com.example.scan;end").getDataString());
        // One without data opens as its app's own intent; a card app's scheme opens that app.
        Intent open = linkOpens(app, "intent:#Intent;action=com.example.OPEN;end");
        assertEquals("com.example.OPEN", open.getAction());
        // The intent parsed from the link is expected to carry the browsable category when it is
        // started.
        assertTrue(open.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("lottesmartpay://pay?id=1", linkOpens(app, "lottesmartpay://pay?id=1").getDataString());
        // A chat link with no chat app installed stays in the WebView.
        shadowOf(app.activity.getApplication()).checkActivities(true);
        assertFalse(shadowOf(app.mainWebView()).getWebViewClient().shouldOverrideUrlLoading(app.mainWebView(), "kakaotalk://open"));
        shadowOf(app.activity.getApplication()).checkActivities(false);

        // A download the page starts goes to the DownloadManager.
        String file = "https://www.service.example/files/guide.pdf";
        shadowOf(app.mainWebView()).getDownloadListener()
                .onDownloadStart(file, "UA", "attachment; filename=guide.pdf", "application/pdf", 1234);
        DownloadManager dm = app.activity.getSystemService(DownloadManager.class);
        // Exactly one request must be queued by the download.
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = null;
        // The request id is not returned here, so ids 0 to 9999 are scanned until the queued
        // request is found.
        for (long id = 0; request == null && id < 10000; id++) request = shadowOf(dm).getRequest(id);
        assertEquals(Uri.parse(file), shadowOf(request).getUri());
    }

    @Test
    public void locationConfirmAndPopupWaitForTheUser() {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");
        WebView view = app.mainWebView();
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();

        // A page asking for the location gets it only once the user allows it.
        List<String> location = new ArrayList<>();
        chrome.onGeolocationPermissionsShowPrompt("https://www.service.example", (origin, allow, retain) -> location.add(origin + allow));
        app.settle(100);
        // Nothing is answered before the user taps the dialog.
        assertTrue(location.isEmpty());
        // Clicking the latest dialog's positive button plays the user allowing location.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle(100);
        assertEquals(List.of("https://www.service.exampletrue"), location);

        // A confirm closed with the back key cancels.
        JsResult result = new JsResult(r -> { });
        chrome.onJsConfirm(view, "https://www.service.example", "Leave?", result);
        // Cancelling the dialog is what the back key does, and it must end in a cancelled result.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        app.settle(100);
        assertTrue(shadowOf(result).wasCancelled());

        // A popup's link to an app that is not installed opens nothing.
        WebView.WebViewTransport transport = view.new WebViewTransport();
        // The transport travels in the Message; onCreateWindow puts the new popup WebView into it,
        // which is read back on the next line without settling.
        chrome.onCreateWindow(view, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        WebView popup = transport.getWebView();
        shadowOf(app.activity.getApplication()).checkActivities(true);
        // The popup still claims the link although, with activity checking on, no app can open it.
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "nosuchapp://open"));
        shadowOf(app.activity.getApplication()).checkActivities(false);
    }

    @Test
    public void fileChooserAnswersThePageWithTheGalleryOrCameraPicture() {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // A camera activity is registered for image capture so the app can offer it inside the
        // chooser.
        shadowOf(app.activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        WebView view = app.mainWebView();
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
        // A one-element holder, since the lambda can only write through an effectively final
        // reference.
        final Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> page = value -> got[0] = value;

        // Gallery: the picked picture.
        assertTrue(chrome.onShowFileChooser(view, page, params));
        ShadowActivity.IntentForResult chooser = shadowOf(app.activity).getNextStartedActivityForResult();
        // The chooser must be started for result with request code 9001 and carry the camera
        // intent among its initial intents.
        assertEquals(9001, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent[] initial = (Intent[]) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, initial[0].getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Delivering the result to the chooser intent runs the app's result handling, which passes
        // the parsed Uri to the page callback.
        shadowOf(app.activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, got[0][0]);

        // Camera: no data comes back, the camera's file does.
        got[0] = null;
        assertTrue(chrome.onShowFileChooser(view, page, params));
        chooser = shadowOf(app.activity).getNextStartedActivityForResult();
        shadowOf(app.activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // The message shows what came back; the camera case must yield a file: Uri ending in .jpg,
        // because parseResult gives null for a result without data.
        assertTrue(String.valueOf(got[0] == null ? null : got[0][0]), got[0][0].toString().startsWith("file:/") && got[0][0].toString().endsWith(".jpg"));

        // Cancelled: the page is told nothing was picked.
        got[0] = new Uri[0];
        assertTrue(chrome.onShowFileChooser(view, page, params));
        chooser = shadowOf(app.activity).getNextStartedActivityForResult();
        shadowOf(app.activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }

    @Test
    public void deepLinkHandsItsUrlOrFunctionToThePage() throws Exception {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");

        app.controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("zenvotix2://open?url=" + URLEncoder.encode("https://www.service.example/event/9?t=dl77", "utf-8"))));
        app.settle(200);
        assertTrue(app.loaded().toString(), app.sent("window.triggerEvent(\"share\"") && app.sent("dl77"));

        String func = "{\"name\":\"coupon\",\"param\":{\"id\":3}}";
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("zenvotix2://open?func=" + URLEncoder.encode(URLEncoder.encode(func, "utf-8"), "utf-8"))));
        app.settle(200);
        assertTrue(app.sent("window.triggerEvent(\"coupon\", \"{\\\"id\\\":3}\")"));
    }
}
