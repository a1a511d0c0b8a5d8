package useragent;

/**
 * Gives the user agent string of the running app.
 */
public interface UserAgentSource {
    String getUserAgent();
}
