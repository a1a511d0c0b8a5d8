/*
 * Checks HeartbeatController end to end: a registered heartbeat comes back in the encoded bundle
 * exactly once, tagged with the user agent and today's UTC date, and the global heartbeat type is
 * due only once per day. decode undoes the encoding in reverse order: URL-safe Base64 without
 * padding or wrapping, then gzip, then a UTF-8 JSON object.
 */
package heartbeat;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatControllerTest {
    private static JSONObject decode(String encoded) throws Exception {
        byte[] zipped = Base64.decode(encoded, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            in.transferTo(out);
        }
        return new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
    }

    @Test
    public void storedHeartbeatsAreReturnedOnceAndGlobalIsDueOncePerDay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HeartbeatController controller = new HeartbeatController(
                () -> new HeartbeatStorage(context, "test"),
                Collections.singleton(new HeartbeatConsumer() { }),
                Runnable::run,
                () -> () -> "app/1.0",
                context);

        controller.registerHeartbeat().await();
        JSONObject bundle = decode(controller.getEncodedHeartbeats().await());
        assertEquals("2", bundle.getString("version"));
        JSONArray heartbeats = bundle.getJSONArray("heartbeats");
        assertEquals(1, heartbeats.length());
        assertEquals("app/1.0", heartbeats.getJSONObject(0).getString("agent"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The expected date uses yyyy-MM-dd in UTC with a fixed locale so it compares equal to the
        // stored date string.
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(day.format(new Date()), heartbeats.getJSONObject(0).getJSONArray("dates").getString(0));

        // Heartbeats already fetched are not returned again, so the second bundle is empty.
        assertEquals(0, decode(controller.getEncodedHeartbeats().await()).getJSONArray("heartbeats").length());

        assertEquals(HeartbeatReporter.HeartbeatType.GLOBAL, controller.getHeartbeatType("x"));
        // Asked again the same day, the type is NONE.
        assertEquals(HeartbeatReporter.HeartbeatType.NONE, controller.getHeartbeatType("x"));
    }
}
