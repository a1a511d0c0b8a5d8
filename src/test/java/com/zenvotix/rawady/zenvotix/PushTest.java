/*
 * Robolectric tests of push handling: token registration after login and when the token rotates,
 * how an FCM message becomes a notification and which channel it gets, how a tapped notification
 * reaches the page, and how notifications and the badge are cleared. Most tests start from
 * loggedIn, which drives the page's bridge calls through AppHarness and waits until the server has
 * logged the sign-in. receivePush delivers a message by starting ZenvoTixMessagingService with an
 * FCM RECEIVE intent, then finds the resulting notification by title in the shadow
 * NotificationManager. Server requests and badge broadcasts are compared against counts taken
 * before each step, so whatever earlier tests left behind does not matter.
 */
package com.zenvotix.rawady.zenvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.braze.Braze;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Calendar;
import java.util.Map;

import api.WelcomeClubRequest;
import app.core.PrefStore;
import app.net.NetManager;
import co.ab180.airbridge.internal.EventTracker;
import co.ab180.airbridge.internal.EventTrackerImpl;
import model.NotificationPayload;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Closes the intro as user 0, signs out, signs in as user 4711, then blocks for up to ten
     * seconds until the server has new reg_device and save_user_activity requests for 4711.
     */
    private static AppHarness loggedIn() {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "intro");
        // A user signed in by an earlier test in this process signs out first, as the page does.
        app.call("done_logout", "{}", "logout");
        // Both baselines are taken after logout and before login, so requests left by an earlier
        // sign-in cannot satisfy the wait below.
        long registered = count("reg_device");
        long saved = count("save_user_activity");
        app.call("login", "{\"user_info\":{\"user_idx\":4711,\"phone\":\"010-1234-5678\"},\"encKey\":\"key4711\",\"timeDiff\":0}", "login");
        assertTrue(app.await(() -> count("reg_device") > registered && count("save_user_activity") > saved, 10000));
        return app;
    }

    /** The requests of user 4711 the server got for this api so far. */
    private static long count(String api) {
        // Both fields are compared as strings, so a request that lacks either the api or the
        // user_idx field is not counted.
        return StandInServer.requests().stream()
                .filter(r -> api.equals(r.get("api")) && "4711".equals(r.get("user_idx"))).count();
    }

    /**
     * The reduce keeps the last 4711 registration in the map's iteration order. get() throws when
     * there is none, so callers must run after loggedIn's registration wait.
     */
    private static Map<String, String> registration() {
        return StandInServer.registrations().values().stream()
                .filter(r -> "4711".equals(r.get("user_idx"))).reduce((a, b) -> b).get();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * FCM delivers a push: the messaging service is started with the message's fields. Once it has
     * stopped itself, Android destroys it.
     */
    private static Notification receivePush(AppHarness app, String title) {
        // The title, body and link go in as message extras. The link embeds the title, so each
        // push has its own link: "Club news" gives "/Home/Club news", which the tap test checks.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sender")
                .putExtra("title", title)
                .putExtra("body", "Tee time at 7")
                .putExtra("link", "/Home/" + title);
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<ZenvoTixMessagingService> service =
                Robolectric.buildService(ZenvoTixMessagingService.class, intent).create().startCommand(0, 1);
        // The test waits for the service to stop itself before destroying it. It then polls for
        // the notification instead of assuming it was already posted.
        assertTrue(app.await(() -> shadowOf(service.get()).isStoppedBySelf(), 10000));
        service.destroy();
        assertTrue(app.await(() -> shown(title) != null, 10000));
        return shown(title);
    }

    /**
     * Matches EXTRA_TITLE exactly and returns the first hit, or null when none matches;
     * receivePush's wait depends on that null.
     */
    private static Notification shown(String title) {
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        }
        return null;
    }

    /**
     * A broadcast without the badge_count extra reads as -1, so it never matches a count of 0 or
     * more.
     */
    private static int badgeBroadcasts(int count) {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())
                    && i.getIntExtra("badge_count", -1) == count) n++;
        }
        return n;
    }

    @Test
    public void theTokenIsRegisteredAfterLoginAndAgainWhenItChanges() {
        AppHarness app = loggedIn();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The same token must reach the server's registration, Braze, and the Airbridge tracker
        // that Koin provides.
        assertEquals(token, registration().get("reg_id"));
        EventTrackerImpl airbridge = (EventTrackerImpl) KoinJavaComponent.get(EventTracker.class);
        assertEquals(token, Braze.getInstance(app.activity).pushToken);
        assertEquals(token, airbridge.getPushToken());

        // FCM rotates the token and tells the messaging service.
        String fresh = "rotated:" + token.substring(0, 8);
        // fresh is built from the first eight characters of the current token, so the token must
        // be at least eight long. fresh is written to the fcm_token preferences before the
        // NEW_TOKEN intent is delivered.
        app.activity.getSharedPreferences("fcm_token", Context.MODE_PRIVATE).edit().putString("token", fresh).commit();
        Intent newToken = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", fresh);
        Robolectric.buildService(ZenvoTixMessagingService.class, newToken).create().startCommand(0, 1);
        // Re-registration happens asynchronously, so the test polls the latest 4711 registration
        // instead of reading it once.
        assertTrue(app.await(() -> fresh.equals(registration().get("reg_id")), 10000));
        assertEquals(fresh, Braze.getInstance(app.activity).pushToken);
        assertEquals(fresh, airbridge.getPushToken());
    }

    @Test
    public void aPushIsShownWithTheServersBadgeCount() {
        AppHarness app = loggedIn();
        // The server counts the welcomes the user was given since the last activity.
        NotificationPayload club = new NotificationPayload();
        club.id = 101;
        int visits = StandInServer.clubVisits().size();
        // The welcome request goes straight through NetManager with no callback, and the test
        // waits until the server logs one more club visit.
        NetManager.getInstance().submit(new WelcomeClubRequest(app.activity, 4711, club, "101"), null);
        assertTrue(app.await(() -> StandInServer.clubVisits().size() > visits, 10000));
        // This baseline is taken after the visit, so the final check shows that only one
        // badge_count40 request follows, across both pushes.
        long asked = count("badge_count40");

        // Airbridge's uninstall-tracking push is not shown.
        Intent uninstallTracking = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("airbridge-uninstall-tracking", "true");
        Robolectric.buildService(ZenvoTixMessagingService.class, uninstallTracking).create().startCommand(0, 1);

        Notification shown = receivePush(app, "Round reminder");
        assertEquals("zenvotix_default", shown.getChannelId());
        // The notification's number is expected to equal the count the server gives for the one
        // welcome above.
        assertEquals(1, shown.number);
        assertEquals("Round reminder", shown.extras.getString(Notification.EXTRA_TITLE));
        // Exactly one notification means the uninstall-tracking message posted nothing.
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        // A single new badge_count40 request means the uninstall-tracking message did not ask the
        // server for a count.
        assertEquals(asked + 1, count("badge_count40"));
    }

    @Test
    public void silentHoursPickTheSilentChannel() {
        AppHarness app = loggedIn();
        // Hours come from the device clock and wrap with % 24. At 23, for example, the first
        // window below runs from 23 to 0.
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // Silent from this hour to the next.
        app.call("setupPushInfo", "{\"sStart\":" + now + ",\"sEnd\":" + (now + 1) % 24 + "}", "p1");
        // A window that starts at the current hour covers it, so the silent channel is picked.
        assertEquals("zenvotix_silent", receivePush(app, "in").getChannelId());

        // Silent hours that end at this hour (from the next hour round to this one) are over.
        app.call("setupPushInfo", "{\"sStart\":" + (now + 1) % 24 + ",\"sEnd\":" + now + "}", "p2");
        // At 14, for example, the window runs 15 to 14, wrapping past midnight. The test expects
        // the end hour itself to fall outside it.
        assertEquals("zenvotix_default", receivePush(app, "after").getChannelId());

        // No silent hours set (start equals end).
        app.call("setupPushInfo", "{\"sStart\":0,\"sEnd\":0}", "p3");
        assertEquals("zenvotix_default", receivePush(app, "none").getChannelId());
    }

    @Test
    public void aTappedPushHandsItsDataToThePage() throws Exception {
        // A user who signed in on an earlier run; the page is loaded but not ready yet.
        PrefStore.getInstance().setUserIdx(4711);
        // The user and key are stored before the app starts, so the app starts with 4711 already
        // known.
        PrefStore.getInstance().setAuthKey("key4711");
        AppHarness app = AppHarness.startUntilPageLoaded();
        // Two pushes are shown; the older one is tapped.
        Notification shown = receivePush(app, "Club news");
        // A second, newer push is shown so the test can prove the tapped one's own data is
        // delivered, not the latest push.
        receivePush(app, "Round B");
        // getSavedIntent unwraps the PendingIntent, which must open MainActivity.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // The tap arrives before close_intro, so the push is expected inside the intro answer's
        // push field instead of as an event.
        app.controller.newIntent(tap);
        app.call("close_intro", "{\"user_idx\":4711}", "intro");
        // The answer carries escaped quotes; turning each \" back into " makes it parseable JSON.
        JSONObject startup = new JSONObject(app.answer("intro").replace("\\\"", "\""));
        assertEquals("Club news", startup.getJSONObject("push").getString("title"));

        // Tapped while the page is ready: a push event.
        app.controller.newIntent(tap);
        String prefix = "javascript:window.triggerEvent(\"push\", ";
        String event = null;
        // The loop keeps the last matching URL and cuts off the prefix and the closing
        // parenthesis, leaving a JSON string literal.
        for (String url : app.loaded()) {
            if (url.startsWith(prefix)) event = url.substring(prefix.length(), url.length() - 1);
        }
        assertNotNull(app.loaded().toString(), event);
        // The argument is a JSON string that holds JSON. Wrapping it in brackets and reading
        // element 0 unquotes it before the object is parsed.
        JSONObject push = new JSONObject(new JSONArray("[" + event + "]").getString(0));
        assertEquals("Club news", push.getString("title"));
        assertEquals("/Home/Club news", push.getString("link"));
    }

    @Test
    public void theBadgeCallAndLogoutClearNotificationsAndTheBadge() {
        AppHarness app = loggedIn();
        receivePush(app, "one");
        // The badge call must remove every posted notification and send exactly one more badge-0
        // broadcast.
        int cleared = badgeBroadcasts(0);
        app.call("badge", "{}", "b");
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        assertEquals(++cleared, badgeBroadcasts(0));

        receivePush(app, "two");
        // Logout must do the same for the second push.
        app.call("done_logout", "{}", "out");
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        assertEquals(cleared + 1, badgeBroadcasts(0));
    }
}
