/*
 * Runs the step counter, GPS and Fit sign-in flow behind caddie mode and the hourly step list. The
 * step sensor must be added before the app starts so the app can listen to it. getHourStepList
 * first triggers the activity-recognition request with code 160, then a sign-in activity started
 * for result with code 9200. Only after both does the page get "true", and only then do step and
 * location events feed the totals checked in the second answer.
 */
package com.zenvotix.rawady.zenvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import app.core.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class StepJobsTest {
    /**
     * A shared shadow sensor; each test adds it to the sensor manager itself.
     */
    private static final Sensor STEP_COUNTER = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);

    /**
     * Sends one cumulative counter reading; the test expects the app to count differences between
     * readings, e.g. 1000 then 1120 gives 120.
     */
    private static void steps(SensorManager sensors, float count, AppHarness app) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(STEP_COUNTER)
                .setTimestamp(System.nanoTime()).setValues(new float[]{count}).build());
        app.settle(300);
    }

    @Test
    public void permissionResultsForNoRequestOfThisRunAreIgnored() {
        // Android can answer a request made before the app's process was restarted.
        AppHarness app = AppHarness.startUntilPageLoaded();
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // Neither code was requested in this run; the test passes as long as handling these
        // results throws nothing.
        app.activity.onRequestPermissionsResult(131, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, granted);
        app.activity.onRequestPermissionsResult(160, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, granted);
        app.settle(300);
    }

    @Test
    public void caddieModeAndHourlyStepsThroughFitSignIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(STEP_COUNTER);
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");

        // Neither the activity permission nor Fit yet: caddie mode answers with the permission error.
        app.call("setCaddieMode", "{\"status\":\"start\"}", "c1");
        // Without the permission and sign-in, starting caddie mode answers with result false.
        assertTrue(app.answer("c1"), app.answer("c1").contains("\"result\":false"));

        app.call("isContinueSteps", "{\"isContinue\":true}", "i1");
        app.call("getHourStepList", "{\"fit\":true}", "h1");
        ShadowActivity.PermissionsRequest asked = shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(160, asked.requestCode);
        shadowOf(app.activity).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        // Location is granted too, for the distance check below.
        shadowOf(app.activity).grantPermissions(LocationJobsTest.LOCATION);
        // The result is delivered by hand with grant value 0, which is PERMISSION_GRANTED.
        app.activity.onRequestPermissionsResult(160, asked.requestedPermissions, new int[]{0});
        app.settle(300);

        ShadowActivity.IntentForResult signIn = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(9200, signIn.requestCode);
        assertEquals(SignInHubActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // The sign-in activity is built from the started intent before its result is delivered.
        Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup();
        shadowOf(app.activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        app.settle(500);
        assertEquals("true", app.answer("h1"));

        // The step counter counts 120 steps; the GPS moves about 111 m.
        steps(sensors, 1000, app);
        steps(sensors, 1120, app);
        // 1120 - 1000 = 120 steps must reach the page in a totalSteps message.
        assertTrue(app.loaded().toString(), app.await(() -> app.sent("totalSteps") && app.sent("120"), 3000));
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(LocationJobsTest.fix(37.5000, 127.0000));
        app.settle(200);
        // Moving 0.001 degree of latitude north is about 111.2 m.
        shadowOf(lm).simulateLocation(LocationJobsTest.fix(37.5010, 127.0000));
        app.settle(200);

        app.call("getHourStepList", "{\"fit\":true}", "h2");
        assertTrue(app.await(() -> app.answer("h2") != null, 5000));
        JSONObject list = new JSONObject(app.answer("h2"));
        assertTrue(list.getBoolean("auth"));
        JSONArray hours = list.getJSONArray("stepList");
        assertEquals(1, hours.length());
        // The hour key is the current time formatted as yyyyMMddHH and read as a long.
        assertEquals(Long.parseLong(new SimpleDateFormat("yyyyMMddHH", Locale.KOREAN).format(new Date())),
                hours.getJSONObject(0).getLong("time"));
        assertEquals(120, hours.getJSONObject(0).getInt("steps"));
        // 120 steps are expected to give 3.6 kcal, which is 120 × 0.03.
        assertEquals(3.6, list.getDouble("kcal"), 1e-9);
        // Checked within 0.5 m of the 111.2 m moved.
        assertEquals(111.2, list.getDouble("distance"), 0.5);

        app.call("setCaddieMode", "{\"status\":\"start\"}", "c2");
        assertTrue(app.answer("c2"), app.answer("c2").contains("\"result\":true"));
        app.call("setCaddieMode", "{\"status\":\"end\"}", "c3");
        // Ending caddie mode resets its stored time to 0.
        assertEquals(0, PrefStore.getInstance().getCaddieModeTime());
        // totalSteps messages are counted before the next reading; after the end call, a reading
        // of 1200 must add none.
        long totals = app.loaded().stream().filter(u -> u.contains("totalSteps")).count();
        steps(sensors, 1200, app);
        app.settle(500);
        assertEquals(totals, app.loaded().stream().filter(u -> u.contains("totalSteps")).count());
    }
}
