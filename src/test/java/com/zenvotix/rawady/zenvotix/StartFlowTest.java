/*
 * Runs the app's start-up against different server data and device states. The cases are the
 * first-run permission sheet, optional and forced updates, build tags that include test-keys, and
 * a verdict the server draws from its hash list. StandInServer is stopped before and after each
 * test, so data swapped in with replaceDataForNextStart is read when the harness starts it again.
 * Build.TAGS is saved before and written back after each test because the rooted-device test
 * overwrites that static field. Both exit paths are caught by security managers that turn
 * System.exit into a SecurityException.
 */
package com.zenvotix.rawady.zenvotix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import app.core.AppConfig;
import app.core.LocaleManager;
import app.ui.IntroScreen;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * Build.TAGS as it was before the test.
     */
    private String buildTags;

    @Before
    public void freshServer() {
        // Each test's data files take effect on the server's next start.
        StandInServer.stop();
        buildTags = Build.TAGS;
    }

    @After
    public void restore() {
        ReflectionHelpers.setStaticField(Build.class, "TAGS", buildTags);
        StandInServer.stop();
    }

    @Test
    public void firstRunPermissionSheetConfirmsAtTheBottomAndRequestsThePermissions() {
        AppHarness app = AppHarness.startUntilPageLoaded();
        // Gives the sheet time to appear after the page loads.
        app.settle(1000);
        Button confirm = app.activity.findViewById(R.id.dialog_yes_btn);
        ScrollView scroll = app.activity.findViewById(R.id.perm_scroll);
        // The sheet is the parent of permission_box; its visibility shows whether it is up.
        View sheet = (View) app.activity.findViewById(R.id.permission_box).getParent();
        assertEquals(View.VISIBLE, sheet.getVisibility());

        // Largest scroll offset, content height minus viewport height, e.g. 1500 - 900 = 600; if
        // the text fits, this is 0 or less and the test fails here.
        int bottom = scroll.getChildAt(0).getHeight() - scroll.getHeight();
        assertTrue("text longer than the sheet: " + bottom, bottom > 0);
        // Halfway down, the confirm button stays disabled and nothing has been requested yet.
        scroll.scrollTo(0, bottom / 2);
        app.settle(200);
        assertFalse(confirm.isEnabled());
        assertNull(shadowOf(app.activity).getLastRequestedPermission());

        scroll.scrollTo(0, bottom);
        app.settle(200);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        app.settle(1000);
        assertEquals(View.GONE, sheet.getVisibility());
        // Confirming hides the sheet and asks for the whole set under request code 101.
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(101, request.requestCode);
        // assertArrayEquals also fixes the order in which the permissions are asked.
        assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
    }

    @Test
    public void optionalUpdateOffersTheNormalMessageAndLater() {
        // latestVersion 1.0.1 with minimumVersion 1.0 is the optional case.
        StandInServer.replaceDataForNextStart("app_versions.json", "{\"android\":{\"latestVersion\":\"1.0.1\","
                + "\"minimumVersion\":\"1.0\",\"normalMessage\":\"A new version is available.\","
                + "\"forceMessage\":\"Please update to continue.\",\"forceLevel\":1}}");
        AppHarness.startUntilPageLoaded().settle(500);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version is available.", shadowOf(update).getMessage().toString());
        // The negative (later) button is shown only in the optional case.
        assertEquals(View.VISIBLE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void forcedUpdateShowsTheUpdateDialogAndTheIntroStays() {
        // Same data as the optional case except that minimumVersion now equals latestVersion,
        // which the test expects to force the update.
        StandInServer.replaceDataForNextStart("app_versions.json", "{\"android\":{\"latestVersion\":\"1.0.1\","
                + "\"minimumVersion\":\"1.0.1\",\"normalMessage\":\"A new version is available.\","
                + "\"forceMessage\":\"Please update to continue.\",\"forceLevel\":1}}");
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.settle(500);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(update);
        assertTrue(update.isShowing());
        assertEquals("Please update to continue.", shadowOf(update).getMessage().toString());
        // No later button, so the dialog cannot be put off.
        assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        app.call("close_intro", "{\"user_idx\":0}", "intro1");
        // close_intro is sent and given 3000 ms, yet under the forced update the intro must stay
        // open.
        app.settle(3000);
        assertFalse(AppConfig.introClosed);
    }

    @Test
    public void rootedDeviceIsAlertedAndTheAppExits() {
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys");
        ExitTrap trap = new ExitTrap();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(trap);
        try {
            // start, not startUntilPageLoaded, since the app is expected to stop before its page.
            AppHarness app = AppHarness.start();
            app.settle(1000);
            // The app must not reach the menu_info4 request.
            assertFalse(StandInServer.requests().stream().anyMatch(r -> "menu_info4".equals(r.get("api"))));
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(alert);
            assertEquals(LocaleManager.translate("PSN_NA_020"), shadowOf(alert).getMessage().toString());

            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The exit comes from a later task, so the looper runs in 100 ms steps for up to 3000
            // ms until the trap records a status.
            long end = System.currentTimeMillis() + 3000;
            while (trap.status == null && System.currentTimeMillis() < end) {
                try {
                    app.settle(100);
                } catch (SecurityException asked) {
                    // System.exit, stopped by the trap
                }
            }
            assertEquals(Integer.valueOf(0), trap.status);
            assertTrue(app.activity.isFinishing());
        } finally {
            // Restores the manager even when an assert fails, so later tests don't run under the
            // trap.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void serverModifyVerdictAlertsAndStopsTheIntro() {
        // The server's hash list is replaced for its next start; the test expects this list to
        // produce the PSN_NA_021 verdict.
        StandInServer.replaceDataForNextStart("app_hashes.json",
                "[\"0000000000000000000000000000000000000000000000000000000000000000\"]");
        AppHarness app = AppHarness.start();
        // The verdict arrives asynchronously, so the test waits up to 10000 ms for any dialog.
        app.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        app.settle(500);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals(LocaleManager.translate("PSN_NA_021"), shadowOf(alert).getMessage().toString());
        // errorCode is private, so it is read by reflection; -5 is the value this verdict leaves.
        assertEquals(-5, (int) ReflectionHelpers.getField(IntroScreen.getInstance(), "errorCode"));
        String page = shadowOf(app.mainWebView()).getLastLoadedUrl();
        // No https page may have loaded; a null URL means none loaded at all.
        assertTrue(page, page == null || !page.startsWith("https://"));

        app.call("close_intro", "{\"user_idx\":0}", "intro1");
        app.settle(3000);
        assertFalse(AppConfig.introClosed);
    }

    /** Stops System.exit and keeps the status it was asked for. */
    private static class ExitTrap extends SecurityManager {
        /**
         * Null until checkExit runs; volatile so the polling loop sees a value written on another
         * thread.
         */
        volatile Integer status;

        @Override
        public void checkExit(int status) {
            this.status = status;
            // Throwing stops the exit and returns control to the caller of System.exit.
            throw new SecurityException("exit " + status);
        }

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }
    }
}
