/*
 * Shows one message at a time in an overlay view that attach adds to app_box; attach must run
 * first. show fades the view in over 200 ms and posts hideRunnable after the given duration.
 * hideAnimated fades the view out over 200 ms, then clears the text and hides the view when the
 * fade ends. A call made while a message is visible is dropped, not queued.
 */
package app.ui;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvotix.rawady.zenvotix.MainActivity;
import com.zenvotix.rawady.zenvotix.R;

import app.core.LocaleManager;

import app.util.Logger;

public class ToastHelper {
    private RelativeLayout toastView;
    private TextView messageView;
    private Handler handler;
    /**
     * Guards show against overlapping messages; it is cleared as soon as the fade-out starts, not
     * when the fade ends.
     */
    private boolean visible;

    private static class ToastInstanceHolder {
        private static final ToastHelper instance = new ToastHelper();
    }

    private ToastHelper() {
    }

    public static ToastHelper getInstance() {
        return ToastInstanceHolder.instance;
    }

    /**
     * Stored so removeCallbacks cancels the same instance that show posted.
     */
    private final Runnable hideRunnable = () -> hideAnimated();

    private void hideImmediately() {
        visible = false;
        messageView.setText("");
        toastView.setVisibility(View.GONE);
    }

    private void hideAnimated() {
        if(!visible) return;

        // Drops any hide that is still queued.
        handler.removeCallbacks(hideRunnable);

        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(200);
        toastView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.warn("close anim finished");
                hideImmediately();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        visible = false;
    }

    /**
     * The duration counts from the start of the fade-in: showShort's 500 ms gives 200 ms fading
     * in, about 300 ms fully shown, then a 200 ms fade-out.
     */
    private void show(String message, int duration) {
        if (visible) return;

        toastView.setVisibility(View.VISIBLE);
        messageView.setText(message);
        visible = true;

        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(200);
        toastView.startAnimation(anim);

        handler.postDelayed(hideRunnable, duration);
    }

    /**
     * Creates the main-thread handler and adds the hidden toast view; messageView is looked up
     * after addView so that body can find it.
     */
    public void attach(MainActivity current) {
        handler = new Handler(Looper.getMainLooper());

        ConstraintLayout body = current.findViewById(R.id.app_box);

        LayoutInflater inf = LayoutInflater.from(current);
        toastView = (RelativeLayout) inf.inflate(R.layout.layout_toast, body, false);
        toastView.setBackgroundColor(Color.TRANSPARENT);
        body.addView(toastView);

        messageView = body.findViewById(R.id.toast_msg_txt);
        messageView.setText("");

        toastView.setVisibility(View.GONE);
    }

    public void showLongKey(String key) {
        String message = LocaleManager.translate(key);
        showLong(message);
    }

    /**
     * Durations are 500 ms for short, 1000 ms for medium and 2000 ms for long. The Key variants
     * translate through LocaleManager first.
     */
    public void showLong(String message) {
        show(message, 2000);
    }

    public void showShortKey(String key) {
        String message = LocaleManager.translate(key);
        showShort(message);
    }

    public void showShort(String message) {
        show(message, 500);
    }

    public void showMediumKey(String key) {
        String message = LocaleManager.translate(key);
        showMedium(message);
    }

    public void showMedium(String message) {
        show(message, 1000);
    }
}
