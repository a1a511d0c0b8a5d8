/*
 * Configures a WebView supplied by the caller and wraps it with navigation helpers for the
 * activity. The constructor applies settings, cookies, both clients, the "bridgeHandler"
 * JavaScript object and a download listener. UrlWebViewClient reports page events back through the
 * NavigationListener methods, and these forward first-load and intent events to the
 * BrowserListener. JavaScript calls from either bridge object also end in
 * BrowserListener.onJsMessage. Clearing history takes two steps: requestClearHistory sets a
 * pending flag, and the next onClearHistory callback clears the history and resets the flag.
 */
package app.jsbridge;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenvotix.rawady.zenvotix.MainActivity;

import app.bridge.PermissionHelper;
import app.core.AppConfig;
import app.core.AppUtils;
import app.core.PrefStore;
import app.report.ErrorReporter;
import app.ui.ProgressOverlay;
import app.ui.ToastHelper;
import app.util.DeviceUtils;
import app.util.Logger;

public class BrowserWebView implements UrlWebViewClient.NavigationListener {


    // Interfaces

    public interface BrowserListener {
        /**
         * Receives the mode string that UrlWebViewClient was built with, passed through from
         * onFirstPageLoaded.
         */
        void onPageLoaded(String mode);
        void onIntent(Intent intent);
        /**
         * Fed by both bridges. PostMessageBridge passes "post_msg" as func, the message data as
         * param and the origin as key. The calls arrive on the WebView's JavaScript thread, not
         * the UI thread.
         */
        void onJsMessage(String func, String param, String key);
        /**
         * Called on every download. If it returns null, startDownload's catch block shows the
         * failure toast.
         */
        DownloadManager getDownloadManager();
    }

    /**
     * The mode string goes to both clients and also selects the cache mode below.
     */
    public BrowserWebView(MainActivity activity, WebView webView, BrowserListener listener, String mode) {
        this.activity = activity;
        this.webView = webView;
        this.listener = listener;
        this.mode = mode;

        NativeBridge nativeBridge = new NativeBridge();
        webClient = new UrlWebViewClient(this.activity, this, mode);
        chromeClient = new CustomWebChromeClient(this.activity, this.webView.getContext(), mode);

        // The web-scale preference decides whether the page's viewport meta tag is honoured
        // through setUseWideViewPort.
        boolean scale = PrefStore.getInstance().isWebScale();

        WebSettings websettings = this.webView.getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setLoadWithOverviewMode(true);
        websettings.setUseWideViewPort(scale);
        websettings.setDatabaseEnabled(true);
        websettings.setDomStorageEnabled(true);
        websettings.setAllowFileAccess(true);
        websettings.setSupportMultipleWindows(true);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setMediaPlaybackRequiresUserGesture(false);

        // Read after the settings are applied. Nothing here changes it, so this is the WebView's
        // default user agent.
        this.userAgent = websettings.getUserAgentString();

        Logger.error("agentString : " + this.userAgent);

        // "FGN" mode always goes to the network. Every other mode serves cached content first,
        // even when it is stale.
        if ("FGN".equals(mode)) {
            websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            websettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // File access stays on, but file URLs may not read other files or other origins through
        // scripts.
        websettings.setAllowFileAccessFromFileURLs(false);
        websettings.setAllowUniversalAccessFromFileURLs(false);
        websettings.setTextZoom(100);
        websettings.setSupportZoom(true);
        websettings.setBuiltInZoomControls(true);
        websettings.setDisplayZoomControls(false);


        // These render and layout setters are applied only on API levels up to and including O.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            websettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            websettings.setEnableSmoothTransition(true);
        }


        // Compatibility mode lets the WebView decide which insecure subresources may load on
        // secure pages.
        websettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(this.webView, true);


        // This is a static switch, so it affects every WebView in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled(AppConfig.debug);

        // Passing true also drops the disk cache, so each new wrapper starts with an empty cache
        // whatever the cache mode.
        this.webView.clearCache(true);

        this.webView.setWebChromeClient(chromeClient);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.webView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        this.webView.setWebViewClient(webClient);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.webView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        // Page scripts reach the bridge as bridgeHandler.jsToNative(func, param, key). An injected
        // object appears only after the next page load.
        this.webView.addJavascriptInterface(nativeBridge, "bridgeHandler");
        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        this.webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
                startDownload(url, userAgent, contentDisposition, mimeType, contentLength);
        });

        // Returning false leaves the long click unconsumed, so the WebView's own handling still
        // runs.
        this.webView.setOnLongClickListener(v -> {
            return false;
        });

        Logger.error("------------ webview inited!");
    }

    /**
     * Exposes window.opener.postMessage(data, origin) to pages. Like any injected object, it shows
     * up only from the next page load.
     */
    public void addOpenerBridge() {
        PostMessageBridge postMessageBridge = new PostMessageBridge();
        webView.addJavascriptInterface(postMessageBridge, "opener");
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * Probes offsets -1, -2, ... until canGoBackOrForward fails. With three entries behind the
     * current page, this returns 3; with none, it returns 0.
     */
    public int countBackSteps() {
        int steps = -1;
        int count = 0;
        while (canNavigateBy(steps)) {
            ++count;
            --steps;
        }
        return count;
    }

    public boolean canNavigateBy(int steps) {
        return webView.canGoBackOrForward(steps);
    }

    /**
     * Mirrors countBackSteps with positive offsets 1, 2, ...
     */
    public int countForwardSteps() {
        int steps = 1;
        int count = 0;
        while (canNavigateBy(steps)) {
            ++count;
            ++steps;
        }
        return count;
    }

    public String getCurrentUrl() {
        return webView != null ? webView.getUrl() : null;
    }

    public View getCustomView() {
        return chromeClient != null ? chromeClient.getCustomView() : null;
    }

    public WebView getWebView() {
        return webView;
    }

    public void goBack() {
        webView.goBack();
    }

    /**
     * Does nothing when no view in the activity has focus.
     */
    public void hideKeyboard(Activity context) {
        View view = context.getCurrentFocus();

        if (view != null) {
            DeviceUtils.hideKeyboard(context, view.getWindowToken());
        }
    }

    public void loadUrl(String url) {
        Logger.warn("[" + mode + "] loadUrl - " + url);
        webView.loadUrl(url);
    }

    /**
     * Only marks the request. The clear happens on the client's next visited-history update, so
     * call this before loading the page that should become the first history entry.
     */
    public void requestClearHistory() {
        historyClearPending = true;
        Logger.error("doClearHistory : " + historyClearPending);
    }

    public void exitFullscreen() {
        if (chromeClient != null) {
            chromeClient.exitFullscreen();
        }
    }

    // NavigationListener implementation

    @Override
    public void onFirstPageLoaded(String mode) {
        Logger.warn("[" + this.mode + "] ------------- first page loaded --------------");
        listener.onPageLoaded(mode);
    }

    @Override
    public void onIntentReady(Intent intent) {
        listener.onIntent(intent);
    }

    /**
     * The client calls this on every visited-history update. It acts only while a request is
     * pending and then resets the flag, so each request clears history once.
     */
    @Override
    public void onClearHistory() {
        if (historyClearPending) {
            Logger.error("[" + mode + "] ----------- clear history");
            if (webView != null) webView.clearHistory();
            historyClearPending = false;

            Logger.error("doClearHistory : " + historyClearPending);
        }
    }

    private class NativeBridge {
        @JavascriptInterface
        public void jsToNative(String func, String param, String key) {
            listener.onJsMessage(func, param, key);
        }
    }

    private class PostMessageBridge {
        @JavascriptInterface
        public void postMessage(String data, String origin) {
            Logger.warn("postMessage run!!!  data - " + data + "/ origin - " + origin);
            listener.onJsMessage("post_msg", data, origin);
        }
    }

    /**
     * Nothing is queued when the storage permission check returns false.
     */
    private void startDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (!PermissionHelper.checkStoragePermissionWarning())
            return;

        Logger.debug("다운로드가 시작되었습니다.");

        try {
            // Derives the file name from the URL, the Content-Disposition header and the MIME
            // type.
            String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request req = new DownloadManager.Request(downloadUri);
            AppUtils.configureDownload(req, downloadUri, filename);

            listener.getDownloadManager().enqueue(req);
        }catch (Exception e) {
            // Any failure, including a bad URI or a null DownloadManager, is reported and logged,
            // then the user sees the failure toast and the progress overlay is hidden.
            ErrorReporter.getInstance().reportException(e);
            Logger.error(e.toString());
            ToastHelper.getInstance().showLongKey("PSN_NA_037");
            ProgressOverlay.getInstance().hide();
        }
    }

    private MainActivity activity;
    private WebView webView;
    private BrowserListener listener;
    public String currentUrl;
    private UrlWebViewClient webClient;
    private CustomWebChromeClient chromeClient;
    /**
     * Set by requestClearHistory and cleared by onClearHistory.
     */
    private boolean historyClearPending;
    private String mode;
    /**
     * Holds the default user agent captured in the constructor.
     */
    public String userAgent;
}
