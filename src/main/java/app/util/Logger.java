/*
 * Wraps android.util.Log with a global minimum level from 1 to 6 and tags each line with the
 * calling class, method, line and thread. Each level method returns early when the level is above
 * its threshold: verbose logs only at 1, debug at up to 2, info up to 3, warn up to 4, error up to
 * 5, and 6 silences everything.
 */
package app.util;

import android.util.Log;

/**
 * 로그레벨 VERBOSE < DEBUG < INFO < WARN < ERROR
 * d, i, w, e 로그 공통로직.
 *
 */
public class Logger {

    private static int level = 1;

    /**
     * Values outside 1 to 6 are ignored, leaving the current level in place.
     */
    public static void setLevel(int _level) {
        if (_level < 1 || _level > 6) {
            return;
        }
        level = _level;
    }

    public static void verbose(String msg) {
        if (level > 1) {
            return;
        }

        String[] caller = getCallerInfo();
        Log.v(caller[0], caller[1] + msg);
    }

    public static void debug(String msg) {
        if (level > 2) {
            return;
        }

        String[] caller = getCallerInfo();
        Log.d(caller[0], caller[1] + msg);
    }

    public static void info(String msg) {
        if (level > 3) {
            return;
        }

        String[] caller = getCallerInfo();
        Log.i(caller[0], caller[1] + msg);
    }

    public static void warn(String msg) {
        if (level > 4) {
            return;
        }

        String[] caller = getCallerInfo();
        Log.w(caller[0], caller[1] + msg);
    }

    public static void error(String msg) {
        if (level > 5) {
            return;
        }

        String[] caller = getCallerInfo();
        Log.e(caller[0], caller[1] + msg);
    }

    /**
     * Index 2 skips getCallerInfo and the level method, so the frame is the code that called
     * Logger; the tag is the simple class name with "Activity" removed, e.g. "app.ui.MainActivity"
     * gives "Main", and the message gets the prefix "[method.line](thread) ".
     */
    private static String[] getCallerInfo() {
        Thread thread = Thread.currentThread();
        StackTraceElement[] stacks = new Exception().getStackTrace();
        StackTraceElement stack = stacks[2];
        String[] names = stack.getClassName().split("\\.");
        String fileName = names[names.length - 1].replace("Activity", "");
        String logStr = "[" + stack.getMethodName() + "." + stack.getLineNumber() + "]("
                + thread.getName() + ") ";
        return new String[] { fileName, logStr };
    }
}
