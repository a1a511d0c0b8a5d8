/*
 * Feeds accelerometer events and speech-engine callbacks into the running app and counts the
 * actionShake javascript URLs the web view loads. The accelerometer has to be added to the sensor
 * manager before the app starts so the shake detector can register for it; shakeTwice then sends
 * two events with a settle between them. Counts from shakes are cumulative over a test, so each
 * assert compares against the total so far. The speech test reaches into TtsManager's private tts
 * field to complete the engine's init by hand before asking it to speak.
 */
package com.zenvotix.rawady.zenvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.speech.tts.TextToSpeech;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.Test;

import app.bridge.TtsManager;
import app.core.ShakeDetector;
import com.zenvotix.rawady.zenvotix.qrcode.QRCodeScanActivity;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class ShakeSpeechTest {
    /**
     * One shadow sensor shared by all tests; each test adds it to the application's sensor manager
     * itself.
     */
    private static final Sensor ACCELEROMETER = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    private static long shakes(AppHarness app) {
        // Counts every javascript: URL loaded since start that mentions actionShake, not only new
        // ones.
        return app.loaded().stream().filter(u -> u.startsWith("javascript:") && u.contains("actionShake")).count();
    }

    /** Two hard shakes, more than 300 ms apart, then the phone held still. */
    private static void shakeTwice(AppHarness app) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < 2; i++) {
            // x = 30, y = 5, z = 9.8 is the reading both tests use; in these tests each pair of
            // such events adds at most one actionShake.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ACCELEROMETER)
                    .setTimestamp(System.nanoTime()).setValues(new float[]{30f, 5f, 9.8f}).build());
            // Settling between events keeps them more than 300 ms apart and lets any posted report
            // reach the page.
            app.settle(500);
        }
    }

    @Test
    public void twoHardShakesSendTheShakeTypeExceptInCaddieModeAndAfterStop() {
        SensorManager appSensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(appSensors).addSensor(ACCELEROMETER);
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");

        app.call("setShakeType", "{\"type\":0}", "s0");
        shakeTwice(app);
        // Type 0 leaves shakes unreported.
        assertEquals(0, shakes(app));

        app.call("setShakeType", "{\"type\":3}", "s1");
        shakeTwice(app);
        assertEquals(1, shakes(app));
        // The type comes back as the string "3" inside escaped JSON passed to triggerEvent.
        assertTrue(app.sent("window.triggerEvent(\"actionShake\", \"{\\\"result\\\":\\\"3\\\"}\")"));

        app.call("setCaddieMode", "{\"status\":\"start\"}", "c1");
        shakeTwice(app);
        // While caddie mode runs, shakes are not reported, so the total stays at 1 until it ends.
        assertEquals(1, shakes(app));
        app.call("setCaddieMode", "{\"status\":\"end\"}", "c2");
        shakeTwice(app);
        assertEquals(2, shakes(app));

        ShakeDetector.getInstance().stop(app.activity);
        shakeTwice(app);
        // After stop no shake is reported and the total stays at 2.
        assertEquals(2, shakes(app));
    }

    @Test
    public void theQrScreensShakeSwitchTurnsShakesOff() {
        SensorManager appSensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(appSensors).addSensor(ACCELEROMETER);
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");
        app.call("setShakeType", "{\"type\":1}", "s1");
        // Camera permission is granted first so readQRCode starts the scanner.
        shadowOf(app.activity).grantPermissions(Manifest.permission.CAMERA);

        app.call("readQRCode", "{\"type\":\"ri\",\"qr_info\":{\"title\":\"Scan\",\"desc\":\"The club's code\"}}", "q1");
        Intent scanner = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(QRCodeScanActivity.class.getName(), scanner.getComponent().getClassName());
        // The scanner is built from the intent the app started, so it gets the extras the page
        // sent.
        QRCodeScanActivity qr = Robolectric.buildActivity(QRCodeScanActivity.class, scanner).setup().get();
        qr.findViewById(R.id.btn_shake).performClick();
        app.settle(300);
        assertTrue(app.sent("setShakeType"));
        shakeTwice(app);
        // The switch on the scanner screen turned shakes off, so two shakes add nothing.
        assertEquals(0, shakes(app));
    }

    @Test
    public void playTtsSpeaksTheScriptReportsStartAndDoneAndStops() throws Exception {
        // Korean is made available to the shadow engine before the app creates its TextToSpeech.
        ShadowTextToSpeech.addLanguageAvailability(Locale.KOREAN);
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");

        // The speech engine has bound.
        Field engine = TtsManager.class.getDeclaredField("tts");
        engine.setAccessible(true);
        TextToSpeech tts = (TextToSpeech) engine.get(TtsManager.getInstance());
        // The engine's init is completed by hand with SUCCESS before playTTS is called.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        app.call("playTTS", "{\"status\":\"start\",\"script\":\"Hole three, par four\"}", "t1");
        assertEquals("Hole three, par four", shadowOf(tts).getLastSpokenText());
        app.settle(300);
        // The start call answers {"result":true} for the script it spoke.
        assertEquals("{\"result\":true}", app.answer("t1"));
        assertTrue(app.loaded().toString(), app.sent("playTTS") && app.sent("Done"));

        app.call("playTTS", "{\"status\":\"start\",\"script\":\"Hole four\"}", "t2");
        app.call("playTTS", "{\"status\":\"end\"}", "t3");
        // The end call stops the engine while "Hole four" is speaking.
        assertTrue(shadowOf(tts).isStopped());
    }
}
