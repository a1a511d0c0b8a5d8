// Stand-in for the Google advertising id: AdvertisingIdClient (obfuscated k5.a_2; a =
// getAdvertisingIdInfo) and its Info (k5.a_2.a_3; a = getId, b = isLimitAdTrackingEnabled). The
// id is made here (a random UUID) on first use and kept in the app's shared preferences
// ("gms_ads_id"); ad tracking is not limited.
package k5;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class a_2 {

    /** getAdvertisingIdInfo */
    public static synchronized a_3 a(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("gms_ads_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return new a_3(id, prefs.getBoolean("limit_ad_tracking", false));
    }

    public static class a_3 {

        private final String id;
        private final boolean limitAdTracking;

        a_3(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        /** getId */
        public String a() {
            return id;
        }

        /** isLimitAdTrackingEnabled */
        public boolean b() {
            return limitAdTracking;
        }

        @Override
        public String toString() {
            return "Info{id=" + id + ", limitAdTracking=" + limitAdTracking + "}";
        }
    }
}
