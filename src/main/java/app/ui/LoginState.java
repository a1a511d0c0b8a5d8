package app.ui;

import android.app.Activity;
import android.app.AlertDialog;

import com.zenvotix.rawady.zenvotix.PersonalApplication;

import org.json.JSONObject;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.JsonUtils;
import app.core.LocaleManager;

/**
 * Singleton for the session state and the app's two-button dialogs over the current activity.
 * Call the dialogs on the UI thread.
 */
public class LoginState {

    /** The answer of a dialog: the tag it was shown with comes back. */
    public interface Listener {
        void onConfirm(String tag);

        void onCancel(String tag);
    }

    private static class LoginStateHolder {
        private static final LoginState instance = new LoginState();
    }

    private LoginState() {
    }

    public static LoginState getInstance() {
        return LoginStateHolder.instance;
    }

    public boolean isLoggedIn() {
        return AppConfig.loggedIn;
    }

    /**
     * The left button (cancelText) answers onCancel, the right one (confirmText) onConfirm. A
     * cancelable dialog closed with the back key also answers onCancel.
     */
    public void showDialog(final String tag, String message, String cancelText, String confirmText,
                           final Listener listener, boolean cancelable) {
        Activity activity = PersonalApplication.getCurrentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setNegativeButton(cancelText, (dialog, which) -> listener.onCancel(tag))
                .setPositiveButton(confirmText, (dialog, which) -> listener.onConfirm(tag))
                .setOnCancelListener(dialog -> listener.onCancel(tag))
                .setCancelable(cancelable);
        builder.show();
    }

    /**
     * {force, msg}: the confirm button opens the app's store page. A forced update (force 1) then
     * exits and cannot be dismissed. An optional one (force 0) can also be put off; either of its
     * buttons lets the intro go on, unless this is a token-refresh check.
     */
    public void showUpdateDialog(JSONObject info, final boolean tokenRefresh) {
        final boolean force = JsonUtils.getInt(info, "force") != 0;
        final Runnable goOn = () -> {
            if (!force && !tokenRefresh) {
                IntroScreen.getInstance().markAppInfoFailed();
            }
        };
        Activity activity = PersonalApplication.getCurrentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(JsonUtils.getString(info, "msg"))
                .setPositiveButton(LocaleManager.translate("PSN_NA_056"), (dialog, which) -> {
                    AppUtils.openOwnStorePage(force);
                    goOn.run();
                })
                .setCancelable(false);
        if (!force) {
            builder.setNegativeButton(LocaleManager.translate("PSN_NA_055"), (dialog, which) -> goOn.run());
        }
        builder.show();
    }
}
