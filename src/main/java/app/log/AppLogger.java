package app.log;

import android.util.Log;

import logging.LogManager;

public final class AppLogger
{
    /**
     * Loads AppConfigKey.Default before any info call.
     */
    static
    {
        // Forces initialization of the default instance
        AppConfigKey.Default instance = AppConfigKey.Default.INSTANCE;
    }

    public static void info( String msg )
    {
        // Level 4, with no throwable attached.
        LogManager.get().log( Log.INFO, msg, null );
    }
}
