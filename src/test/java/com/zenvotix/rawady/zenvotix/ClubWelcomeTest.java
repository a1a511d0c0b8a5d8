/*
 * Follows the club welcome. A signed-in user with location permission gets a fix 50 m from club
 * 101, which must set the stored welcome club, record one visit at the server, push a welcome menu
 * answer to the page and post notification 50000 naming the club. A later fix 60 km away must
 * reset the club to 0 and push a menu for 0, with no new visit.
 */
package com.zenvotix.rawady.zenvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.PrefStore;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClubWelcomeTest {
    /**
     * Counts javascript: answers that mention welcome and menu for the club. Quotes inside the
     * javascript: string arrive escaped, so the match is on clubIdx followed by a backslash, a
     * quote, a colon and the club number.
     */
    private static long welcomeMenus(AppHarness app, int club) {
        return app.loaded().stream().filter(u -> u.startsWith("javascript:") && u.contains("welcome")
                && u.contains("menu") && u.contains("clubIdx\\\":" + club)).count();
    }

    @Test
    public void aFixNearAClubIsWelcomedOnceAndLeavingClearsTheClub() {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");
        app.call("login", "{\"user_info\":{\"user_idx\":5,\"phone\":\"010-1234-5678\"},\"encKey\":\"key5\",\"timeDiff\":0}", "l1");
        shadowOf(app.activity).grantPermissions(LocationJobsTest.LOCATION);
        LocationManager lm = LocationJobsTest.locationManager(app);
        app.call("isContinueGPS", "{\"isContinue\":false}", "g0");

        // 50 m from club 101 "Green Valley" in clubs.json.
        shadowOf(lm).simulateLocation(LocationJobsTest.fix(37.5669, 126.9781));
        assertTrue(app.await(() -> PrefStore.getInstance().getWelcomeClub() == 101, 5000));
        List<Map<String, String>> visits = StandInServer.clubVisits();
        assertEquals(1, visits.size());
        assertEquals("5", visits.get(0).get("useridx"));
        assertEquals("101", visits.get(0).get("clubidx"));
        // The visit carries the user index from login (5), the club index and joined true.
        assertEquals("true", visits.get(0).get("joined"));
        app.settle(300);
        // The loaded URL list serves as the failure message.
        assertTrue(app.loaded().toString(), welcomeMenus(app, 101) > 0);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification welcome = shadowOf(notifications).getNotification(50000);
        assertNotNull(welcome);
        assertTrue(shadowOf(welcome).getContentText().toString().contains("Green Valley"));

        // 60 km away: the club is no longer the user's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Location far = LocationJobsTest.fix(37.0, 127.3);
        shadowOf(lm).simulateLocation(far);
        assertTrue(app.await(() -> PrefStore.getInstance().getWelcomeClub() == 0, 5000));
        app.settle(300);
        assertTrue(welcomeMenus(app, 0) > 0);
        // Leaving adds no visit: the count stays at the single one recorded on arrival.
        assertEquals(1, StandInServer.clubVisits().size());
    }
}
