package heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Keeps heartbeats in shared preferences named after the persistence key: for each user agent
 * the days it was seen, and the time of the last global heartbeat. At most one heartbeat a day.
 */
class HeartbeatStorage {
    private static final String GLOBAL = "global";
    private static final String AGENT = "agent:";

    private final SharedPreferences prefs;

    HeartbeatStorage(Context context, String persistenceKey) {
        prefs = context.getSharedPreferences("heartbeat." + persistenceKey, Context.MODE_PRIVATE);
    }

    private static String day(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** True unless a global heartbeat was already sent on the day of millis. */
    synchronized boolean shouldSendGlobal(long millis) {
        return !prefs.contains(GLOBAL) || !day(prefs.getLong(GLOBAL, 0)).equals(day(millis));
    }

    synchronized void updateGlobalTimestamp() {
        prefs.edit().putLong(GLOBAL, System.currentTimeMillis()).commit();
    }

    synchronized void storeHeartbeat(long millis, String userAgent) {
        Set<String> dates = new HashSet<>(prefs.getStringSet(AGENT + userAgent, Collections.emptySet()));
        dates.add(day(millis));
        prefs.edit().putStringSet(AGENT + userAgent, dates).commit();
    }

    synchronized List<HeartbeatResult> getAllHeartbeats() {
        List<HeartbeatResult> results = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(AGENT)) {
                @SuppressWarnings("unchecked")
                List<String> dates = new ArrayList<>((Set<String>) entry.getValue());
                Collections.sort(dates);
                results.add(new HeartbeatResult(entry.getKey().substring(AGENT.length()), dates));
            }
        }
        return results;
    }

    /** Drops the stored heartbeats; the global timestamp stays. */
    synchronized void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(AGENT)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }
}
