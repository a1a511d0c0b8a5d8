package app.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvotix.rawady.zenvotix.MainActivity;
import com.zenvotix.rawady.zenvotix.PersonalApplication;

import app.util.DeviceUtils;

/**
 * Singleton busy spinner shown over the current activity while work runs (photo processing,
 * downloads). Call show and hide on the UI thread.
 */
public class ProgressOverlay {
    private Dialog dialog;
    private boolean cancelable = true;

    private static class OverlayHolder {
        private static final ProgressOverlay instance = new ProgressOverlay();
    }

    private ProgressOverlay() {
    }

    public static ProgressOverlay getInstance() {
        return OverlayHolder.instance;
    }

    /** Whether the back key closes the next (and the current) overlay. */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) dialog.setCancelable(cancelable);
    }

    /**
     * Shows the spinner, replacing one already shown.
     * @param message     text under the spinner
     * @param showMessage whether the text is shown
     * @param dimBehind   whether the screen under the spinner is darkened
     */
    public void show(String message, boolean showMessage, boolean dimBehind) {
        hide();
        MainActivity activity = PersonalApplication.getCurrentActivity();

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.addView(new ProgressBar(activity));
        if (showMessage && !DeviceUtils.isNullOrEmpty(message)) {
            TextView text = new TextView(activity);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            box.addView(text);
        }

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        dialog.setCancelable(cancelable);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!dimBehind) window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
