package app.log;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppLoggerTest {
    @Test
    public void log2WritesAnInfoLine() {
        AppLogger.log2("hello log");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("App");
        assertEquals(1, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("hello log", logs.get(0).msg);
    }
}
