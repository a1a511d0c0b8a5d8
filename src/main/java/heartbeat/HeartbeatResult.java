package heartbeat;

import java.util.List;

/**
 * The days (yyyy-MM-dd, UTC) on which a heartbeat was recorded for one user agent.
 */
public final class HeartbeatResult {
    private final String userAgent;
    private final List<String> dates;

    HeartbeatResult(String userAgent, List<String> dates) {
        this.userAgent = userAgent;
        this.dates = dates;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public List<String> getDates() {
        return dates;
    }
}
