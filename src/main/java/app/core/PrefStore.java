/*
 * Typed getters and setters over the preferences inherited from PreferenceStore, with one shared
 * instance per process and each accessor bound to a fixed PREF_ key. When a key is absent, getters
 * return a default: null for the two server URLs and the phone, "" or "[]" for other strings, 0 or
 * false for numbers and flags, and 2000 for the ad time. Some values are saved as JSON text and
 * read back as a JSONObject through getJsonPref. isFlagSet and putFlag work with any key the
 * caller supplies.
 */
package app.core;

import org.json.JSONObject;

import app.util.DeviceUtils;
import app.util.Logger;
import app.util.PreferenceStore;

public class PrefStore extends PreferenceStore {
    private static class PrefStoreHolder {
        private static final PrefStore instance = new PrefStore();
    }

    private PrefStore() {
    }

    public static PrefStore getInstance() {
        return PrefStore.PrefStoreHolder.instance;
    }

    /**
     * A parse failure is logged and swallowed, so callers get null, the same as for a missing or
     * empty key. For example, stored text "abc" or the array text "[1]" both return null.
     */
    private JSONObject getJsonPref(String key) {
        JSONObject obj = null;
        String strPref = this.getString(key, null);
        if (!DeviceUtils.isNullOrEmpty(strPref)) {
            try {
                obj = new JSONObject(strPref);
            }catch (Exception e) {
                Logger.error(e.toString());
            }
        }
        return obj;
    }

    /**
     * Holds a bare host, not a URL; AppConfig.refreshServer replaces a saved value that starts
     * with "http".
     */
    public String getServerUrl() {
        return this.getString("PREF_SERVER_URL", null);
    }
    public int getPushSilentEnd() {
        return this.getInt("PREF_PUSH_SILENT_END", 0);
    }
    public int getPushSilentStart() {
        return this.getInt("PREF_PUSH_SILENT_START", 0);
    }
    public long getCaddieModeTime() {
        return this.getLong("PREF_START_CADDIE_MODE_TIME", 0);
    }
    public boolean isWebScale() {
        return this.getBoolean("PREF_USE_WEB_SCALE", false);
    }

    public int getUserIdx() {
        return this.getInt("PREF_USER_IDX", 0);
    }
    public String getUserPhone() {
        return this.getString("PREF_USER_PHONE", null);
    }
    public int getWelcomeClub() {
        return this.getInt("PREF_WELCOME_CLUB", 0);
    }
    public JSONObject getWelcomeInfo() {
        return getJsonPref("PREF_WELCOME_INFO");
    }

    /**
     * Reads a caller-chosen key as a boolean, false when absent; putFlag writes to the same key
     * space as the fixed PREF_ keys.
     */
    public boolean isFlagSet(String key) {
        return this.getBoolean(key, false);
    }

    public void putFlag(String key, boolean value) {
        this.putBoolean(key, value);
    }

    /**
     * Saved as given; getAdvList returns "[]" until a value is set.
     */
    public void setAdvList(String advCode) {
        this.putString("PREF_ADV_LIST", advCode);
    }
    /**
     * Read back by getAdvTime, which falls back to 2000 when nothing is saved.
     */
    public void setAdvTime(int advTime) {
        this.putInt("PREF_ADV_TIME", advTime);
    }
    public void setAuthKey(String authKey) {
        this.putString("PREF_AUTH_KEY", authKey);
    }
    public void setAuthTimeDiff(int authTimeDiff) {
        this.putInt("PREF_AUTH_TIME_DIFF", authTimeDiff);
    }
    /**
     * Saved as text. getClubInfo parses it as a JSON object and returns null if it does not parse;
     * welcome info, last location and store info follow the same rule.
     */
    public void setClubInfo(String club) {
        this.putString("PREF_CLUB_INFO", club);
    }
    public void setFirstRunFlag(boolean flag) {this.putBoolean("PREF_FIRST_RUN_FLAG", flag);}
    public void setFriendAutoSync(int autoSync) {
        this.putInt("PREF_FRIEND_AUTO_SYNC", autoSync);
    }
    public void setFriendSyncDate(String friendSyncDate) {
        this.putString("PREF_FRIEND_SYNC_DATE", friendSyncDate);
    }

    public void setIntroCheckDate(String introCheckDate) {
        this.putString("PREF_INTRO_CHECK_DATE", introCheckDate);
    }
    public void setIntroImageList(String introImageList) {
        this.putString("PREF_INTRO_IMAGE_LIST", introImageList);
    }
    public void setCaddieMode(boolean flag) {this.putBoolean("PREF_IS_CADDIE_MODE", flag);}
    public void setLanguage(String language) {this.putString("PREF_LANGUAGE", language);}

    public void setLastLocation(String lastLocation) {
        this.putString("PREF_LAST_LOCATION", lastLocation);
    }
    public void setLocalGpsOn(boolean flag) {this.putBoolean("PREF_LOCAL_GPS_ON", flag);}
    public void setLocalGpsPerm(boolean flag) {this.putBoolean("PREF_LOCAL_GPS_PERM", flag);}
    public void setLocaleCountry(String country) {this.putString("PREF_LOCALE_COUNTRY", country);}
    public void setNotiCount(int notiCount) {this.putInt("PREF_NOTICOUNT", notiCount);}

    /**
     * Holds a bare host, which AppConfig.applySssServerHost turns into the store URLs.
     */
    public void setSssServerUrl(String serverUrl) {this.putString("PREF_SSS_SERVER_URL", serverUrl);}
    public void setSssStoreInfo(String storeInfo) {this.putString("PREF_SSSTORE_INFO", storeInfo);}
    public void setServerUrl(String serverUrl) {this.putString("PREF_SERVER_URL", serverUrl);}
    public void setPushSilentEnd(int end) {this.putInt("PREF_PUSH_SILENT_END", end);}
    public void setPushSilentStart(int start) {this.putInt("PREF_PUSH_SILENT_START", start);}
    public void setCaddieModeTime(long startTime) {this.putLong("PREF_START_CADDIE_MODE_TIME", startTime);}

    public void setWebScale(boolean useWebScale) {this.putBoolean("PREF_USE_WEB_SCALE", useWebScale);}


    /**
     * JSON array text, "[]" when unset.
     */
    public String getAdvList() {
        return this.getString("PREF_ADV_LIST", "[]");
    }
    public void setUserIdx(int userIdx) {
        this.putInt("PREF_USER_IDX", userIdx);
    }
    public int getAdvTime() {
        return this.getInt("PREF_ADV_TIME", 2000);
    }
    public void setUserPhone(String userPhone) {
        this.putString("PREF_USER_PHONE", userPhone);
    }
    public String getAuthKey() {
        return this.getString("PREF_AUTH_KEY", "");
    }
    public void setWelcomeClub(int clubIdx) {
        this.putInt("PREF_WELCOME_CLUB", clubIdx);
    }
    public int getAuthTimeDiff() {
        return this.getInt("PREF_AUTH_TIME_DIFF", 0);
    }
    public void setWelcomeInfo(String welcomeInfo) {
        this.putString("PREF_WELCOME_INFO", welcomeInfo);
    }
    public JSONObject getClubInfo() {
        return getJsonPref("PREF_CLUB_INFO");
    }
    public boolean isFirstRunFlag() {
        return this.getBoolean("PREF_FIRST_RUN_FLAG", false);
    }
    public String getIntroCheckDate() {
        return this.getString("PREF_INTRO_CHECK_DATE", "");
    }
    public String getIntroImageList() {
        return this.getString("PREF_INTRO_IMAGE_LIST", "[]");
    }
    public String getLanguage() {return this.getString("PREF_LANGUAGE", "");}

    public JSONObject getLastLocation() {
        return getJsonPref("PREF_LAST_LOCATION");
    }
    public boolean isLocalGpsOn() {return this.getBoolean("PREF_LOCAL_GPS_ON", false);}
    public boolean isLocalGpsPerm() {
        return this.getBoolean("PREF_LOCAL_GPS_PERM", false);
    }
    public String getLocaleCountry() {return this.getString("PREF_LOCALE_COUNTRY", "");}
    /**
     * Returns null when unset, which makes AppConfig.refreshSssServer save the default host.
     */
    public String getSssServerUrl() {return this.getString("PREF_SSS_SERVER_URL", null);}
    public JSONObject getSssStoreInfo() {
        return getJsonPref("PREF_SSSTORE_INFO");
    }
}
