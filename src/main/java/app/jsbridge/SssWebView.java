/*
 * Controls a second web panel inflated into the app box under the "SSS" tag, kept as a single
 * instance and hidden at start. open records whether the panel opens automatically and reloads the
 * web view, while show makes it visible with a slide-in in that case. close slides it out to the
 * right when it opened automatically, and hides it at once otherwise. The inherited ready flag
 * follows visibility: show sets it, while hideLayout and hideBrowser clear it.
 */
package app.jsbridge;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvotix.rawady.zenvotix.MainActivity;
import com.zenvotix.rawady.zenvotix.R;

import app.core.AppConfig;
import app.util.Logger;

public class SssWebView extends BaseWebController implements View.OnClickListener {
    private ConstraintLayout layout;

    /**
     * Chosen on each open call; it decides between the animated and the instant show and close.
     */
    private boolean autoOpen;

    private SssWebView() {}

    /**
     * Moves the panel one screen width to the right over 500 ms. With fill disabled the view snaps
     * back when the animation ends, which is why the end listener hides it right then.
     */
    private void slideOutAnimated() {
        Animation animation = new TranslateAnimation(0, AppConfig.screenWidth, 0, 0);
        animation.setDuration(500);
        animation.setFillAfter(false);
        animation.setFillEnabled(false);
        layout.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideLayout();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Also clears ready, so a later hideBrowser does nothing until show runs again.
     */
    private void hideLayout() {
        ready = false;
        layout.setVisibility(View.GONE);
    }

    public static SssWebView getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Slides from one screen width to the right back to its laid-out place over 500 ms.
     */
    private void slideInAnimated() {
        Animation animation = new TranslateAnimation(AppConfig.screenWidth, 0, 0, 0);
        animation.setDuration(500);
        animation.setFillAfter(false);
        animation.setFillEnabled(false);
        layout.startAnimation(animation);
    }

    public void close() {
        if(autoOpen) {
            slideOutAnimated();
        } else {
            hideLayout();
        }
    }

    /**
     * The panel and its close button start hidden, and the title text shows only in debug builds.
     */
    public void attach(MainActivity mainActivity) {
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        ConstraintLayout appBox = mainActivity.findViewById(R.id.app_box);

        layout = (ConstraintLayout)inflater.inflate(R.layout.layout_sss_web,
                appBox, false);
        appBox.addView(layout);
        layout.setVisibility(View.GONE);

        Button btnClose = layout.findViewById(R.id.btn_sss_close);
        btnClose.setOnClickListener(this);
        btnClose.setVisibility(View.GONE);

        TextView title = layout.findViewById(R.id.tv_sss_web);
        if(AppConfig.debug) {
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        WebView sssWebView = layout.findViewById(R.id.sss_webview);
        super.initialize(mainActivity, "SSS", sssWebView);
    }

    public void open(String url, boolean autoOpen) {
        this.autoOpen = autoOpen;
        resetAndLoad(url);
    }

    /**
     * Marks the panel ready, starts the slide-in only for automatic opens, and then makes the
     * panel visible.
     */
    public void show() {
        ready = true;
        if(autoOpen) {
            slideInAnimated();
        }
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sss_close) {
            hideBrowser();
        }
    }

    /**
     * Ignored when not ready, so repeated taps during a slide-out do nothing; ready is cleared
     * before close starts.
     */
    @Override
    public void hideBrowser() {
        if (!ready) {
            return;
        }

        ready = false;
        close();
    }

    @Override
    public void loadUrl(String url) {
        // Any URL containing "about:blank" hides the panel instead of loading; every other URL
        // goes to the bridge.
        if(url.contains("about:blank")) {
            hideLayout();
        } else {
            bridge.loadUrl(url);
        }

        Logger.error("url : " + getInstance().getCurrentUrl());
    }

    private static class Holder {
        private static final SssWebView INSTANCE = new SssWebView();
    }
}
