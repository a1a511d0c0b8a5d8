// Stand-in for the Braze SDK's BrazeLogger (log level of the marketing SDK): keeps the level.
package com.braze.support;

public class BrazeLogger {
    public static int logLevel;

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
