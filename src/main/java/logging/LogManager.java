package logging;

import android.util.Log;

/**
 * Writes the app's log lines to the Android log under one tag.
 */
public final class LogManager {
    private static final LogManager instance = new LogManager("App");

    private final String tag;

    private LogManager(String tag) {
        this.tag = tag;
    }

    public static LogManager get() {
        return instance;
    }

    /** level is an android.util.Log priority; t, when given, is appended as a stack trace. */
    public void log(int level, String msg, Throwable t) {
        Log.println(level, tag, t == null ? msg : msg + '\n' + Log.getStackTraceString(t));
    }
}
