/*
 * Replays a file of bridge calls against the app one at a time and prints, after each call,
 * everything new the app produced: loaded URLs, started activities, permission requests, system
 * and in-app toasts, dialogs and notifications. Counter and "seen" fields keep a cursor into each
 * of these growing records, so report prints only what appeared since the previous report. The
 * server is stopped in a finally block whatever the calls do.
 */
package com.zenvotix.rawady.zenvotix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * The launcher: starts the app as Android would (server stand-in up, MainActivity built), then
 * plays the web page from the file the system property "calls" names (one bridge call a line:
 * func key jsonParam; lines starting with # are skipped) and prints what the app sent back after
 * each call. Not a test; run it with mvn -q test -Dtest=WebPageLauncher -Dcalls=FILE.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageLauncher {
    private AppHarness app;
    /**
     * Cursors into the loaded-URL list, the Robolectric toast count and the shown-dialog list;
     * each starts at 0 and only report moves it forward.
     */
    private int loadedSeen, toastsSeen, dialogsSeen;
    /**
     * The last permission request already printed, compared by reference so the same request is
     * not printed again.
     */
    private ShadowActivity.PermissionsRequest permissionsSeen;
    private final List<Notification> notificationsSeen = new ArrayList<>();
    /**
     * Filled by the text watcher on the app's own toast view and emptied by each report.
     */
    private final List<String> inAppToasts = new ArrayList<>();

    @Test
    public void playPage() throws Exception {
        String file = System.getProperty("calls", "");
        // An unset or empty property fails before the app is started.
        if (file.isEmpty()) throw new IllegalArgumentException("no calls file: -Dcalls=FILE");
        List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        try {
            app = AppHarness.startUntilPageLoaded();
            watchInAppToast();
            System.out.println("== start");
            report();
            for (String line : lines) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;
                // Splitting into at most three pieces keeps a JSON parameter with spaces whole:
                // "sssEvent s1 {"a": 1}" gives func sssEvent, key s1 and parameter {"a": 1}; a
                // line with only a name gets an empty key and parameter.
                String[] parts = trimmed.split("\\s+", 3);
                String func = parts[0];
                String key = parts.length > 1 ? parts[1] : "";
                String param = parts.length > 2 ? parts[2] : "";
                System.out.println("== " + func + " " + key + " " + param);
                // The file gives func, key, param, but call takes the parameter before the key.
                app.call(func, param, key);
                // Each call gets 1500 ms to settle before its effects are printed.
                app.settle(1500);
                report();
            }
        } finally {
            // Stopping the server in finally also runs when a call or report throws.
            StandInServer.stop();
        }
    }

    /** The app's own toast (R.id.toast_msg_txt): every text it is given. */
    private void watchInAppToast() {
        TextView text = app.activity.findViewById(R.id.toast_msg_txt);
        // Without that view in the layout, in-app toasts are simply not recorded.
        if (text == null) return;
        text.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // An empty text, as when the toast is cleared, is not recorded.
                if (s.length() > 0) inAppToasts.add(s.toString());
            }
        });
    }

    /** Prints what came back since the last report. */
    private void report() {
        List<String> loaded = app.loaded();
        for (; loadedSeen < loaded.size(); loadedSeen++) {
            System.out.println("  load: " + decode(loaded.get(loadedSeen)));
        }
        ShadowActivity activity = shadowOf(app.activity);
        ShadowActivity.IntentForResult forResult;
        // Both queues are drained so each started activity is printed once; a negative request
        // code is left out of the line.
        while ((forResult = activity.getNextStartedActivityForResult()) != null) {
            System.out.println("  activity: " + describe(forResult.intent)
                    + (forResult.requestCode >= 0 ? " requestCode=" + forResult.requestCode : ""));
        }
        Intent started;
        while ((started = shadowOf(app.activity.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("  activity: " + describe(started));
        }
        ShadowActivity.PermissionsRequest permissions = activity.getLastRequestedPermission();
        if (permissions != null && permissions != permissionsSeen) {
            permissionsSeen = permissions;
            System.out.println("  permissions requested: " + String.join(", ", permissions.requestedPermissions)
                    + " requestCode=" + permissions.requestCode);
        }
        // Only the latest toast's text is available, so when several toasts appear between reports
        // only the last one is printed.
        if (toastsSeen < ShadowToast.shownToastCount()) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (String t : inAppToasts) System.out.println("  in-app toast: " + t);
        inAppToasts.clear();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog d = dialogs.get(dialogsSeen);
            // Only an AlertDialog has its message printed; other dialogs show just their class
            // name.
            String text = d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : "";
            System.out.println("  dialog: " + d.getClass().getSimpleName() + " " + text
                    + (d.isShowing() ? "" : " (closed)"));
        }
        NotificationManager nm = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Notifications printed in an earlier report are skipped.
            if (notificationsSeen.contains(n)) continue;
            notificationsSeen.add(n);
            System.out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    private static String describe(Intent intent) {
        // A null action prints as "null"; the component class and the data are added only when
        // present.
        return intent.getAction() + " " + (intent.getComponent() != null ? intent.getComponent().getClassName() : "")
                + (intent.getData() != null ? " " + intent.getData() : "");
    }

    /** A javascript: URL with its \\uXXXX escapes decoded. */
    private static String decode(String url) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            if (url.startsWith("\\u", i) && i + 6 <= url.length()) {
                try {
                    out.append((char) Integer.parseInt(url.substring(i + 2, i + 6), 16));
                    i += 5;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape
                }
            }
            out.append(url.charAt(i));
        }
        return out.toString();
    }
}
