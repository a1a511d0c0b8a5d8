/*
 * Drives one WebView through a BrowserWebView wrapper and answers its callbacks. Native results
 * and messages reach the page as script text loaded as a javascript: URL, and calls from the page
 * run as JsNativeCallTask objects on the UI thread. initialize must run before any other method,
 * because it creates the wrapper, the task pool and the counter that the other methods use. Tasks
 * are pooled in a queue: onJsMessage takes one or makes a new one, and onEvent adds one back.
 */
package app.jsbridge;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import app.bridge.WebEventBridge;

import app.util.Logger;

import com.zenvotix.rawady.zenvotix.MainActivity;

import java.util.LinkedList;
import java.util.Queue;

public class BaseWebController implements BrowserWebView.BrowserListener, MainActivity.WebListener {
    public BrowserWebView bridge;
    protected String tag;
    protected MainActivity activity;
    private Queue<JsNativeCallTask> pendingTasks;
    protected boolean ready;
    private int taskCounter;

    public BaseWebController() {
    }

    public void callProxyClose() {
        evaluateJs("window.proxyClose();");
    }

    public void postMessage(String message, String targetOrigin) {
        String js = "window.postMessage(" + toJsString(message) + "," + toJsString(targetOrigin) + ");";
        evaluateJs(js);
    }

    private static String toJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    /**
     * History is cleared first, then the URL goes through loadUrl, which a subclass may override.
     */
    public void resetAndLoad(String url) {
        clearHistory();
        loadUrl(url);
    }

    public void clearHistory() {
        Logger.warn("[" + this.tag + "] request clear history");
        this.bridge.requestClearHistory();
    }

    @Override
    public void onPageLoaded(String mode) {
    }

    @Override
    public void onIntent(Intent intent) {
        Logger.warn("[" + this.tag + "] start activity");
        Context context = this.activity ;
        if(context != null) {
            context.startActivity(intent);
        }
    }

    @Override
    public void onResult(String key, String value) {
        String result = "window.callbackFromNative(" + toJsString(key) + ", " + toJsString(value) + ")";
        evaluateJs(result);
    }

    @Override
    public void onEvent(JsNativeCallTask task) {
        this.pendingTasks.add(task);
    }

    @Override
    public void onJsMessage(String func, String param, String key) {
        // Reuses a pooled task when one is waiting; otherwise a new task takes the next counter
        // value, which starts at 1 because initialize seeded the pool with task 0.
        JsNativeCallTask task = null;
        if (this.pendingTasks != null) {
            if (this.pendingTasks.size() > 0) {
                task = this.pendingTasks.poll();
            }
        }
        if (task == null) {
            task = new JsNativeCallTask(this.activity, this, this.tag, ++this.taskCounter);
        }
        task.setRequest(func, param, key);
        this.activity.runOnUiThread(task);
    }

    @Override
    public DownloadManager getDownloadManager() {
        return (DownloadManager) this.activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * While WebEventBridge is not ready, the script goes to its pending store and nothing runs
     * now. Otherwise it loads as a javascript: URL through loadUrl, so an override such as
     * ForegroundBrowser's also sees these script URLs.
     */
    public void evaluateJs(final String script) {
        if (!WebEventBridge.isReady()) {
            WebEventBridge.addPendingScript(script);
            Logger.error("스크립트를 처리할 수 없습니다 : " + script);
            return ;
        }
        Logger.error("__javascript:" + script);
        loadUrl("javascript:" + script);
    }

    public boolean canGoBack() {
        return this.bridge.canGoBack();
    }

    public int getBackStackCount() {
        return this.bridge.countBackSteps();
    }

    public int getForwardStepCount() {
        return this.bridge.countForwardSteps();
    }

    public void hideBrowser() {
    }

    /**
     * Only calls hideBrowser, which does nothing here, so the effect depends on a subclass's
     * override.
     */
    public void resetHistory() {
        hideBrowser();
    }

    public String getCurrentUrl() {
        return this.bridge.getCurrentUrl();
    }

    public void hideKeyboard() {
        this.bridge.hideKeyboard(this.activity);
    }

    public void initialize(MainActivity activity, String tag, WebView webView) {
        this.activity = activity;
        this.tag = tag;
        this.ready = false;
        this.bridge = new BrowserWebView(activity, webView, this, tag);
        this.pendingTasks = new LinkedList<>();
        // The pool is seeded with task 0 and the counter is reset to 0, so tasks created later are
        // numbered from 1.
        JsNativeCallTask task = new JsNativeCallTask(this.activity, this, tag, 0);
        this.pendingTasks.add(task);
        this.taskCounter = 0;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void loadUrl(String url) {
        bridge.loadUrl(url);
    }
}
