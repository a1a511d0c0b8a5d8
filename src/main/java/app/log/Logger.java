package app.log;

/**
 * Logger interface.
 */
public interface Logger {

    /**
     * Log level enum
     */
    enum LogLevel {DEBUG(1), INFO(2), WARN(3), ERROR(4), OFF(5);
        /**
         * The constructor ignores its argument, so the numbers 1 to 5 are not stored anywhere.
         */
        LogLevel(int v) { } }

    /**
     * Debug method
     *
     * @param msg
     */
    void debug(String msg);

    /**
     * Info method
     *
     * @param msg
     */
    void info(String msg);

    /**
     * Warn method
     *
     * @param msg
     */
    void warn(String msg);

    /**
     * Error method
     *
     * @param msg
     */
    void error(String msg);
}
