/*
 * Shows a second WebView as a full-screen overlay above the main activity's content, held as one
 * shared instance. inflateView must run once before anything else: it builds the overlay, starts
 * it hidden and initializes the controller with the tag FGN. show makes the overlay visible, can
 * slide it up, and loads a URL; the ready flag marks it as shown. Closing goes through
 * exitBrowser, which either asks a page to close or calls hideBrowser. The last step of hiding,
 * hideAndReset, blanks the page and restores the flags and loading-animation defaults.
 */
package app.jsbridge;

import android.animation.Animator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import app.core.AppConfig;
import app.util.Logger;
import com.zenvotix.rawady.zenvotix.MainActivity;
import com.zenvotix.rawady.zenvotix.R;

public class ForegroundBrowser extends BaseWebController implements View.OnClickListener {
    private ConstraintLayout fgnContainer;
    private ConstraintLayout headerView;
    private FrameLayout.LayoutParams layoutParams;
    private LottieAnimationView mainLottie;
    private LottieAnimationView progressLottie;
    private ConstraintLayout loadingBox;
    private boolean slideAnimated;
    private boolean showLoading;
    private boolean closeOnExit;
    private boolean closeProxyOnExit;

    private ForegroundBrowser()
    {
    }

    /**
     * Loads about:blank through the wrapper directly, because this class's loadUrl would treat
     * that URL as a request to exit. The progress speed and repeat count are restored because
     * speedUpProgress changes them.
     */
    private void hideAndReset()
    {
        this.ready = false;
        this.fgnContainer.setVisibility(View.GONE);
        this.clearHistory();
        bridge.loadUrl("about:blank");
        this.closeOnExit = false;
        this.closeProxyOnExit = false;
        this.showLoading = false;
        this.progressLottie.setSpeed(1.0f);
        this.progressLottie.setRepeatCount(LottieDrawable.INFINITE);
        this.resetLoading();
    }

    private static class BrowserHolder {
        private static final ForegroundBrowser instance = new ForegroundBrowser();
    }

    public static ForegroundBrowser getInstance() {
        return BrowserHolder.instance;
    }

    private void closeProxy() {
        String js = "window.proxyClose();";
        evaluateJs(js);
    }

    /**
     * With closeOnExit set, the main web view runs window.proxyClose(). Otherwise, with
     * closeProxyOnExit set, this overlay's page runs it. Only when neither flag is set does the
     * overlay hide here.
     */
    public void exitBrowser() {
        Logger.error("exitFgnBrowser : ");
        if (this.closeOnExit)
        {
            MainWebView.getInstance().callProxyClose();
        }
        else if (this.closeProxyOnExit)
        {
            closeProxy();
        }
        else
        {
            hideBrowser();
        }
    }

    public FrameLayout.LayoutParams getLayoutParams()
    {
        return this.layoutParams;
    }

    public void goBackOrExit()
    {
        // The count is only logged; the choice below rests on canGoBack alone.
        int backStack = this.getBackStackCount();
        Logger.error("canGoBackCount() : " + backStack);
        if (this.canGoBack()) {
            this.bridge.goBack();
        }
        else
        {
            this.exitBrowser();
        }
    }

    /**
     * Rewinds the progress animation and hides both loading views; it runs at the end of
     * inflateView, in hideAndReset, and whenever the progress animation ends or is cancelled.
     */
    public void resetLoading() {
        this.progressLottie.setProgress(0.0f);
        this.progressLottie.setVisibility(View.GONE);
        this.loadingBox.setVisibility(View.GONE);
    }

    public void inflateView(MainActivity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        ConstraintLayout appBox = activity.findViewById(R.id.app_box);

        // Inflated without attaching and then added, so the overlay becomes the last child of
        // app_box; it stays GONE until show.
        this.fgnContainer = (ConstraintLayout) inflater.inflate(R.layout.layout_fgn_web, appBox, false);
        appBox.addView(this.fgnContainer);
        this.fgnContainer.setVisibility(View.GONE);
        this.headerView = this.fgnContainer.findViewById(R.id.fgn_header);
        Button btnClose = this.fgnContainer.findViewById(R.id.btn_fgn_close);
        btnClose.setOnClickListener(this);
        TextView labelWebView = this.fgnContainer.findViewById(R.id.tv_fgn_web);
        if (AppConfig.debug) {
            labelWebView.setVisibility(View.VISIBLE);
        }
        else
        {
            labelWebView.setVisibility(View.GONE);
        }
        WebView fgnWebView = this.fgnContainer.findViewById(R.id.fgn_webview);
        super.initialize(activity, "FGN", fgnWebView);
        this.bridge.addOpenerBridge();

        this.layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        this.loadingBox = this.fgnContainer.findViewById(R.id.fgn_loading_box);
        this.mainLottie = this.fgnContainer.findViewById(R.id.fgn_lottie_main);
        // The Lottie sizes scale from a 360-unit design width using integer division. For screenWidth
        // 1080, the main view is 600 px square and the progress bar is 480 by 48 px.
        int mainSize = (AppConfig.screenWidth * 200 / 360);
        ViewGroup.LayoutParams mainParams = this.mainLottie.getLayoutParams();
        mainParams.height = mainSize;
        mainParams.width = mainSize;

        this.progressLottie = this.fgnContainer.findViewById(R.id.fgn_lottie_progress);
        int progressSize = (AppConfig.screenWidth * 160 / 360);
        ViewGroup.LayoutParams progressParams = this.progressLottie.getLayoutParams();
        progressParams.width = progressSize;
        progressParams.height = progressSize / 10;
        this.progressLottie.setSpeed(1.0f);
        this.progressLottie.setRepeatCount(LottieDrawable.INFINITE);
        // A run that repeats forever never ends by itself. Once speedUpProgress sets the repeat
        // count to 0 the run can end, and then both loading views are hidden.
        this.progressLottie.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
                resetLoading();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                resetLoading();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });

        this.resetLoading();
    }

    public boolean isShownForExit()
    {
        // True only while the overlay is shown and closeOnExit makes exiting close the main web
        // view's proxy.
        return ready && closeOnExit;
    }

    public void show(String url, boolean showTitle, boolean useAnimation)
    {
        // When the overlay is already shown, its visibility, header and animation stay as they are
        // and only the new URL is loaded.
        if (!this.ready) {
            this.slideAnimated = useAnimation;
            this.fgnContainer.setVisibility(View.VISIBLE);
            this.headerView.setVisibility(showTitle ? View.VISIBLE : View.GONE);

            if (useAnimation) {
                // Slides up from screenHeight below into place over 500 ms. The progress bar appears
                // once the slide ends.
                Animation showAnim = new TranslateAnimation(0, 0, AppConfig.screenHeight, 0);
                showAnim.setDuration(500);
                showAnim.setFillAfter(false);
                showAnim.setFillEnabled(false);
                fgnContainer.startAnimation(showAnim);
                showAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        progressLottie.setVisibility(View.VISIBLE);
                        progressLottie.setProgress(0.0f);
                        progressLottie.playAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
        // Clears history and loads through this class's loadUrl; ready is set afterwards, so a
        // later show only reloads.
        resetAndLoad(url);
        this.ready = true;
    }

    public void postWebMessage(String message, String targetOrigin)
    {
        postMessage(message, targetOrigin);
    }

    /**
     * Triples the speed and stops repeating, so the current run finishes sooner and ends, which
     * lets the listener from inflateView hide the loading views.
     */
    public void speedUpProgress() {
        this.progressLottie.setSpeed(3.0f);
        this.progressLottie.setRepeatCount(0);
    }

    public void setCloseOnExit(boolean closeOnExit) { this.closeOnExit = closeOnExit; }

    public void setCloseProxyOnExit(boolean closeProxyOnExit) { this.closeProxyOnExit = closeProxyOnExit; }

    /**
     * Passing false only records the flag; the loading box is hidden by resetLoading, not here.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        if (showLoading) {
            loadingBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_fgn_close) {
            this.exitBrowser();
            Logger.warn("---- fgn close");
        }
    }

    @Override
    public void hideBrowser()
    {
        // Returns unless the overlay is shown. Clearing ready at once makes a second call during
        // the slide-out return here.
        if (!this.ready) {
            return ;
        }
        this.ready = false;
        if (this.slideAnimated) {
            // Slides down by screenHeight over 500 ms, the reverse of show, and resets only when
            // the slide ends.
            Animation anim = new TranslateAnimation(0, 0, 0, AppConfig.screenHeight);
            anim.setDuration(500);
            anim.setFillAfter(false);
            anim.setFillEnabled(false);
            this.fgnContainer.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A show during the slide-out keeps its overlay.
                    if (!ready) hideAndReset();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        else
        {
            this.hideAndReset();
        }
    }

    @Override
    public void loadUrl(String url) {
        // Any URL that contains about:blank, not only about:blank itself, closes the overlay
        // through exitBrowser instead of loading.
        if (url.contains("about:blank"))
        {
            this.exitBrowser();
        }
        else
        {
            this.bridge.loadUrl(url);
        }
    }
}
