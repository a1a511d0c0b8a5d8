/*
 * Checks the app's logging through Robolectric's ShadowLog. One test reads a verbose line that
 * must already be recorded under the AppConfig tag when its body runs, and the other logs one info
 * line and reads it back.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppLoggerTest {
    /** Runs first: the app's first start logs this verbose line before it sets the log level. */
    @Test
    public void appStartLogsItsVerboseLineAtTheDefaultLevel() {
        assertTrue(ShadowLog.getLogsForTag("AppConfig").stream()
                .anyMatch(l -> l.type == Log.VERBOSE && l.msg.contains("Global.DEBUG")));
    }

    @Test
    public void infoWritesAnInfoLine() {
        // Exactly one line must land under the App tag, at INFO level, with the message passed
        // through unchanged.
        AppLogger.info("hello log");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("App");
        assertEquals(1, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("hello log", logs.get(0).msg);
    }
}
