/*
 * Checks how the page's location calls reach Android's location services under Robolectric. It
 * covers the permission request and its refusal, the trip to location settings when GPS is off,
 * and the fix sent back to the page. It also covers the GPS interval and distance taken from the
 * server's menu reply, continuous mode pushing later fixes to the page, and a test position that
 * overrides real fixes until it is removed. Each case starts the app and closes the intro. It then
 * feeds permission results, activity results and simulated fixes through the shadows, and lets the
 * main looper run with settle before reading answers.
 */
package com.zenvotix.rawady.zenvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.core.GpsTracker;
import app.core.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {
    /**
     * Both location permissions are kept in one array, so a single grant covers fine and coarse
     * checks together.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Builds a GPS fix at the given point with 5 m accuracy, stamped with the current wall clock
     * and elapsed realtime, so each fix carries the moment it is simulated.
     */
    static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    static LocationManager locationManager(AppHarness app) {
        return (LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void getCurrentPositionAsksPermissionResolvesLocationSettingsAndSendsTheFix() throws Exception {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");
        LocationManager lm = locationManager(app);
        // GPS starts switched off, so the permitted call below has to pass through the settings
        // step.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        // Refused, the page hears there is no permission.
        app.call("getCurrentPosition", "{\"permission\":true}", "p0");
        ShadowActivity.PermissionsRequest refused = shadowOf(app.activity).getLastRequestedPermission();
        // Both results are -1, PackageManager.PERMISSION_DENIED, one for each requested
        // permission; the page's answer then carries code 5.
        app.activity.onRequestPermissionsResult(140, refused.requestedPermissions, new int[]{-1, -1});
        app.settle(300);
        assertEquals(5, new JSONObject(app.answer("p0")).getInt("code"));

        app.call("getCurrentPosition", "{\"permission\":true}", "p1");
        ShadowActivity.PermissionsRequest asked = shadowOf(app.activity).getLastRequestedPermission();
        // The request after the refusal uses the same request code, 140.
        assertEquals(140, asked.requestCode);
        // The shadow grant and the result array of zeros, PERMISSION_GRANTED, are both given, so a
        // later permission check agrees with the result.
        shadowOf(app.activity).grantPermissions(LOCATION);
        app.activity.onRequestPermissionsResult(140, asked.requestedPermissions, new int[]{0, 0});
        app.settle(300);

        // Permission is now given but GPS is still off, so the location settings screen is
        // expected, started for a result with code 9100.
        ShadowActivity.IntentForResult settings = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(9100, settings.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // GPS is switched on before the settings result arrives, as if the user turned it on
        // there.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        app.settle(300);

        // The answer under p1 is read only after this fix, and its coords must echo 37.5665 and
        // 126.978.
        shadowOf(lm).simulateLocation(fix(37.5665, 126.9780));
        app.settle(300);
        JSONObject answer = new JSONObject(app.answer("p1"));
        assertEquals(0, answer.getInt("code"));
        assertEquals(37.5665, answer.getJSONObject("coords").getDouble("latitude"), 1e-9);
        assertEquals(126.978, answer.getJSONObject("coords").getDouble("longitude"), 1e-9);

        // Asked again within the server's GPS interval, the page gets the last fix at once.
        app.call("getCurrentPosition", "{\"status\":true}", "p2");
        // No settle runs between the call and this read, so the answer is already present when the
        // call returns.
        assertEquals(37.5665, new JSONObject(app.answer("p2")).getJSONObject("coords").getDouble("latitude"), 1e-9);
    }

    @Test
    public void gpsParametersComeFromTheMenuReplyAndContinuousModeFollowsEveryFix() throws Exception {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");
        shadowOf(app.activity).grantPermissions(LOCATION);
        LocationManager lm = locationManager(app);

        // menu.json: gps_tick_min 1, gps_meter 50.
        app.call("isContinueGPS", "{\"isContinue\":false}", "g0");
        // Only the last GPS request is checked: it is the one made by this call, while earlier
        // ones may still be in the list; gps_tick_min 1 becomes 60 000 ms.
        List<LocationRequest> requests = shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER);
        assertEquals(60_000L, requests.get(requests.size() - 1).getIntervalMillis());
        assertEquals(50f, requests.get(requests.size() - 1).getMinUpdateDistanceMeters(), 0f);

        app.call("isContinueGPS", "{\"isContinue\":true}", "g1");
        requests = shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER);
        // Continuous mode asks for updates with a 0 ms interval.
        assertEquals(0L, requests.get(requests.size() - 1).getIntervalMillis());
        shadowOf(lm).simulateLocation(fix(37.5665, 126.9780));
        app.settle(200);
        shadowOf(lm).simulateLocation(fix(37.5700, 126.9800));
        app.settle(200);
        // One loaded URL must be a setCurrentPosition script whose escaped JSON has caddieMode 1
        // and the second fix's latitude, printed as 37.57; this shows the later fix was pushed
        // too, and the whole list is shown if the check fails.
        assertTrue(app.loaded().toString(), app.loaded().stream().anyMatch(u -> u.startsWith("javascript:window.setCurrentPosition(")
                && u.contains("\\\"caddieMode\\\":1") && u.contains("\\\"latitude\\\":37.57,")));
    }

    @Test
    public void aTestPositionPinnedBeforeAnyFixIsAppliedToTheFirstFix() {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");
        shadowOf(app.activity).grantPermissions(LOCATION);
        // This case runs first in the class: no fix has arrived yet.
        assertNull(GpsTracker.getInstance().getLastLocation());
        // The pin is given as strings, 35.1 and 129.04, while no fix has been stored yet.
        GpsTracker.getInstance().setTestLocation("35.1", "129.04");
        try {
            app.call("isContinueGPS", "{\"isContinue\":false}", "g0");
            shadowOf(locationManager(app)).simulateLocation(fix(37.5665, 126.9780));
            app.settle(200);
            // The real fix came in at 37.5665, yet the stored latitude is 35.1 within 0.001, so
            // the pin took its place.
            assertEquals(35.1, GpsTracker.getInstance().getLastLocation().getLatitude(), 1e-3);
        } finally {
            // Placed in finally, so the pin is replaced even when an assertion above fails.
            GpsTracker.getInstance().setTestLocation("", "");
        }
    }

    @Test
    public void testWelcomeInfoPinsAndUnpinsATestPositionAndClearsVisits() throws Exception {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");
        shadowOf(app.activity).grantPermissions(LOCATION);
        LocationManager lm = locationManager(app);
        // A real fix is stored first, so the pin below replaces an existing location.
        app.call("isContinueGPS", "{\"isContinue\":false}", "g0");
        shadowOf(lm).simulateLocation(fix(37.5665, 126.9780));
        app.settle(200);

        app.call("testWelcomeInfo", "{\"type\":1,\"lat\":\"35.1\",\"lng\":\"129.04\"}", "w1");
        try {
            assertEquals(35.1, GpsTracker.getInstance().getLastLocation().getLatitude(), 1e-3);
            assertEquals(129.04, GpsTracker.getInstance().getLastLocation().getLongitude(), 1e-3);
        } finally {
            // type 2 unpins; it sits in finally so a failed check cannot leave the pin set for the
            // steps below.
            app.call("testWelcomeInfo", "{\"type\":2}", "w2");
        }
        // The main looper clock moves on 61 seconds, more than the one-minute GPS interval, before
        // the next fix comes in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        shadowOf(lm).simulateLocation(fix(36.0, 127.5));
        app.settle(200);
        // The new fix is stored unchanged, so the pin no longer applies.
        assertEquals(36.0, GpsTracker.getInstance().getLastLocation().getLatitude(), 1e-9);

        // Visit data and club 7 are stored first, so type 0 has something to clear.
        PrefStore.getInstance().setWelcomeInfo("{\"7\":\"20261216\"}");
        PrefStore.getInstance().setWelcomeClub(7);
        app.call("testWelcomeInfo", "{\"type\":0}", "w0");
        assertNull(PrefStore.getInstance().getWelcomeInfo());
        assertEquals(0, PrefStore.getInstance().getWelcomeClub());
    }
}
