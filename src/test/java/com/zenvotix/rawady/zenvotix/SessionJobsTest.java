/*
 * Drives the app's session calls from the page side through AppHarness and checks what lands in
 * PrefStore, AppConfig and the requests StandInServer records. Before each test, a security
 * manager is installed that turns System.exit into a SecurityException whose message carries the
 * status, so assertExits can see an exit without the JVM ending. After each test, the previous
 * manager and AppConfig.pendingHost are put back. The first test logs in twice, once with encKey
 * and then with autoLogin, before logging out, so each step sees the state the one before it left.
 */
package com.zenvotix.rawady.zenvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.bridge.CountryPhoneManager;
import app.core.AppConfig;
import app.core.PrefStore;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    /**
     * The manager in place before the test, restored in allowExits so later tests run under it
     * again.
     */
    private SecurityManager previous;

    /** The process would end at System.exit; here the exit is stopped (and reported as an exception). */
    @org.junit.Before
    @SuppressWarnings("removal")
    public void stopExits() {
        previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, which also lets allowExits put the previous
            // manager back.
            @Override public void checkPermission(java.security.Permission p) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
    }

    @org.junit.After
    @SuppressWarnings("removal")
    public void allowExits() {
        System.setSecurityManager(previous);
        // pendingHost is static, so a host left waiting by change_host is cleared before the next
        // test.
        AppConfig.pendingHost = null;
    }

    /**
     * True when any request the server recorded has this api name and this user_idx, both compared
     * as strings; e.g. asked("badge_count40", "72").
     */
    private static boolean asked(String api, String userIdx) {
        return StandInServer.requests().stream()
                .anyMatch(r -> api.equals(r.get("api")) && userIdx.equals(r.get("user_idx")));
    }

    private static boolean registered(String userIdx) {
        // Looks for a registration for this user with a non-empty reg_id; a row whose reg_id is
        // null or empty does not count.
        for (Map<String, String> r : StandInServer.registrations().values()) {
            if (userIdx.equals(r.get("user_idx")) && r.get("reg_id") != null && !r.get("reg_id").isEmpty()) return true;
        }
        return false;
    }

    @Test
    public void loginSavesTheUserRegistersThePushTokenAsksTheBadgeAndLogoutClears() {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");

        // The push-key form: user, phone and the server's auth key saved, the push token registered.
        app.call("login", "{\"encKey\":\"k3y\",\"timeDiff\":12,\"user_info\":{\"user_idx\":72,\"phone\":\"010-1111-2222\"}}", "l1");
        assertEquals(72, PrefStore.getInstance().getUserIdx());
        assertTrue(AppConfig.loggedIn);
        assertEquals("010-1111-2222", PrefStore.getInstance().getUserPhone());
        assertEquals("k3y", PrefStore.getInstance().getAuthKey());
        assertEquals(12, PrefStore.getInstance().getAuthTimeDiff());
        // The token registration is asynchronous, so the test polls for up to 5000 ms.
        assertTrue(app.await(() -> registered("72"), 5000));

        // autoLogin (the auth key kept from before): the badge count asked, the phone's country set.
        app.call("login", "{\"autoLogin\":1,\"user_info\":{\"user_idx\":72,\"phone\":\"84-912345678\",\"frd_auto_sync\":1}}", "l2");
        assertTrue(app.await(() -> asked("badge_count40", "72"), 5000));
        // The autoLogin phone 84-912345678 leads to VN, 84 being Vietnam's calling code, checked
        // here with a local number.
        assertEquals("VN", CountryPhoneManager.getInstance().detectCountry("0912345678"));

        app.call("done_logout", "", "o1");
        assertEquals(0, PrefStore.getInstance().getUserIdx());
        assertFalse(AppConfig.loggedIn);
        assertEquals("", PrefStore.getInstance().getAuthKey());
    }

    @Test
    public void changeHostAsksThePageToLogOutAndLogoutAppliesItThenExits() {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");
        String before = "live.service.example";
        PrefStore.getInstance().setServerUrl(before);

        // Asking for the host already in use sends no requestLogout to the page.
        app.call("change_host", "{\"host\":\"" + before + "\"}", "h0");
        assertFalse(app.sent("requestLogout"));

        app.call("change_host", "{\"host\":\"dev.service.example\"}", "h1");
        assertTrue(app.sent("window.requestLogout()"));
        // The new host is not saved until the page has logged out.
        assertEquals(before, PrefStore.getInstance().getServerUrl());

        // done_logout applies the pending host, shows it in a toast and exits with status 0.
        assertExits(app, () -> app.call("done_logout", "", "o1"));
        assertEquals("dev.service.example", PrefStore.getInstance().getServerUrl());
        TextView toast = app.activity.findViewById(R.id.toast_msg_txt);
        assertTrue(toast.getText().toString().contains("dev.service.example"));
    }

    @Test
    public void falseExitClosesTheApp() {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");
        assertExits(app, () -> app.call("false_exit", "", "x"));
    }

    /** Runs the app until it calls System.exit, which is stopped here; the activity is finished. */
    private static void assertExits(AppHarness app, Runnable action) {
        // Stays null if no exit happens, so the assertEquals below fails.
        String exit = null;
        try {
            action.run();
            // The exit can come from a posted task, so the looper runs for up to 3000 ms; the
            // SecurityException thrown there ends it early.
            app.settle(3000);
        } catch (SecurityException e) {
            exit = e.getMessage();
        }
        assertEquals("exit 0", exit);
        assertTrue(app.activity.isFinishing());
    }
}
