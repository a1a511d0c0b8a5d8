/*
 * Manages the single main web view. attach inflates its layout into the app box, initializes the
 * shared base controller under the "MAIN" tag, and prepares a 16:9 layout and a fill layout.
 * Navigation goes to the page's JavaScript router through evaluateJs once the event bridge is
 * ready; before that, the URL is stored on the bridge. Layout-mode and auto-rotate changes work
 * with the bridge's fullscreen view: they resize it, exit it, or ask the page to enter fullscreen,
 * and fullscreenFlag records a fullscreen started that way.
 */
package app.jsbridge;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvotix.rawady.zenvotix.MainActivity;
import com.zenvotix.rawady.zenvotix.R;

import org.json.JSONObject;

import app.bridge.WebEventBridge;
import app.core.AppConfig;
import app.core.AppUtils;
import app.core.PrefStore;
import app.util.DeviceUtils;
import app.util.Logger;

public class MainWebView extends BaseWebController {
    private TextView hostText;

    /**
     * Always one of aspectLayout or fillLayout once attach has run, null before; the chrome client
     * reads it when building the fullscreen frame.
     */
    private FrameLayout.LayoutParams currentLayout;
    private FrameLayout.LayoutParams aspectLayout;
    private FrameLayout.LayoutParams fillLayout;

    /**
     * Set when mode 2 asks the page for fullscreen and cleared by the chrome client on exit; a
     * later switch to mode 1 exits fullscreen only while it is set.
     */
    private boolean fullscreenFlag;

    private MainWebView() {}

    /**
     * Holder idiom: the instance is created on the first call, and class initialization makes that
     * creation thread-safe.
     */
    public static MainWebView getInstance() {
        return Holder.INSTANCE;
    }

    private void setMovieFullScreen() {
        evaluateJs("window.setMovieFullScreen()");
    }

    public FrameLayout.LayoutParams getCurrentLayoutParams() {
        return currentLayout;
    }

    public View getFullscreenView() {
        return bridge != null ? bridge.getCustomView() : null;
    }

    public void attach(MainActivity mainActivity) {
        Logger.error("MainActivity : " + mainActivity);
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        ConstraintLayout appBox = mainActivity.findViewById(R.id.app_box);

        RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.layout_main_web,
                appBox, false);
        appBox.addView(layout);

        hostText = mainActivity.findViewById(R.id.txt_host);

        WebView view = mainActivity.findViewById(R.id.main_web);
        super.initialize(mainActivity, "MAIN", view);
        updateHostText();

        // 16:9 frame across the full width
        aspectLayout = new FrameLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenWidth * 9 / 16,
                Gravity.CENTER);
        fillLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Starts in the 16:9 layout; for a screen width of 1080 that is 1080 by 607, because 9720
        // / 16 = 607.5 truncates.
        currentLayout = aspectLayout;
    }

    /**
     * History is cleared in both the WebView and the bridge before routing, so back navigation
     * cannot return to earlier pages.
     */
    public void reload(String url) {
        clearHistory();
        bridge.onClearHistory();
        replaceRoute(url);
    }

    @Override
    public void onPageLoaded(String mode) {
        if (!ready) {
            ready = true;
        }
    }

    /**
     * Returns false for a null or empty URL. Also returns false when the event bridge is not
     * ready, after saving the URL as the bridge's current URL. JSONObject.quote wraps and escapes
     * the URL, so a URL containing a double quote cannot break out of the JavaScript string.
     */
    public boolean replaceRoute(String url) {
        if(DeviceUtils.isNullOrEmpty(url)) {
            return false;
        }

        if(!WebEventBridge.isReady()) {
            bridge.currentUrl = url;
            return false;
        }

        evaluateJs("window.routerReplace(" + JSONObject.quote(url) + ")");
        return true;
    }

    /**
     * Mode 1 picks the 16:9 layout and any other value picks fill. Before the page is ready only
     * the choice is stored. With no fullscreen view, mode 2 under auto-rotate asks the page to go
     * fullscreen after 50 ms. With a fullscreen view, mode 1 after a page-requested fullscreen
     * exits it; otherwise the view is resized.
     */
    public void setLayoutMode(int mode) {
        currentLayout = (mode == 1 ? aspectLayout : fillLayout);

        if (!ready) {
            return;
        }

        View fullscreenView = getFullscreenView();
        if (fullscreenView == null) {
            if (AppConfig.autoRotate && mode == 2) {
                fullscreenFlag = true;
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> setMovieFullScreen(), 50);
            }
            return;
        }

        if (mode == 1 && fullscreenFlag) {
            bridge.exitFullscreen();
            return;
        }

        fullscreenView.setLayoutParams(currentLayout);
    }

    /**
     * Turning rotation on unlocks orientation only when no fullscreen view is showing, leaving
     * forced landscape alone. Turning it off locks portrait and ends any fullscreen view.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void setAutoRotate(boolean rotate) {
        AppConfig.autoRotate = rotate;
        if (rotate) {
            if (getFullscreenView() == null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            bridge.exitFullscreen();
        }
    }

    public void setFullscreenFlag(boolean flag) {
        fullscreenFlag = flag;
    }

    /**
     * For non-PSN accounts the label is version, a dash and the server URL, with a dash, locale
     * country, dash and language added unless the country is "KR". For PSN accounts the label is
     * hidden.
     */
    public void updateHostText() {
        if(hostText == null) {
            return;
        }
        if (AppUtils.isNotPsnAccount()) {
            String version = DeviceUtils.getVersionName(activity, null);
            String prefix = PrefStore.getInstance().getServerUrl();
            String locale = PrefStore.getInstance().getLocaleCountry();
            String lang = PrefStore.getInstance().getLanguage();
            String label = version + "-" + prefix;
            if (!"KR".equals(locale)) {
                label = label + "-" + locale + "-" + lang;
            }
            hostText.setText(label);
            hostText.setVisibility(View.VISIBLE);
        } else {
            hostText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEvent(JsNativeCallTask task) {
    }

    private static class Holder {
        private static final MainWebView INSTANCE = new MainWebView();
    }
}
