/*
 * Decides, from the current location and the saved visit record, whether to send a club welcome
 * request, clear the active club or tell the user they have left a club. checkLocationWelcome is
 * the entry point: it runs only while enabled, with a fix, with notifications on and for a user
 * index above 0. It loads the club list from PrefStore into clubs once, then calls
 * checkClubWelcome. The visit record in PrefStore keeps a first visit (f_idx, f_time) and a second
 * (s_idx, s_time) as yyyyMMddHHmm numbers. sendWelcome submits a WelcomeClubRequest handled by
 * welcomeHandler and clears enabled, so no further checks run until setEnabled(true) or init()
 * again.
 */
package app.bridge;

import android.app.Activity;
import android.location.Location;
import android.util.SparseArray;

import com.zenvotix.rawady.zenvotix.PersonalApplication;

import api.WelcomeClubRequest;
import app.core.AppUtils;
import app.core.GpsTracker;
import app.core.JsonUtils;
import app.core.PrefStore;
import app.core.LocaleManager;
import app.net.NetManager;
import app.push.handler.NotificationHandler;
import app.report.ErrorReporter;
import app.ui.ToastHelper;
import app.util.Logger;

import model.NotificationPayload;
import model.WelcomeState;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decides when to send a club welcome based on the current fix and the saved welcome data. init()
 * must run first, because welcomeState, clubs and welcomeHandler are created only there.
 */
public class WelcomeManager {
    /**
     * Holds the state and index that WebEventBridge saves while the page is not ready; index
     * starts at -1 and state at 0.
     */
    private WelcomeState welcomeState;
    /**
     * Keyed by club id and filled only while empty, so a list loaded once is reused for later
     * checks.
     */
    private SparseArray<NotificationPayload> clubs;
    private NotificationHandler welcomeHandler;
    /**
     * Cleared by sendWelcome, so at most one welcome request is sent per enable.
     */
    private boolean enabled;

    private WelcomeManager() {}

    private static class WelcomeManagerHolder {
        private static final WelcomeManager instance = new WelcomeManager();
    }
    public static WelcomeManager getInstance() {
        return WelcomeManager.WelcomeManagerHolder.instance;
    }

    /**
     * Keeps the first visit and records the nearby club as the second visit at s_time. With check
     * true it sends only when the nearby club differs from f_idx; for example f_idx 7 with club 7
     * nearby sends nothing.
     */
    private boolean sendWelcomeIfChanged(int f_idx, long f_time, long s_time, boolean check) throws JSONException {
        NotificationPayload nearby = findNearbyClub();
        if (nearby != null) {
            if (!check || f_idx != nearby.id) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("f_idx", f_idx);
                jsonObject.put("f_time", f_time);
                jsonObject.put("s_idx", nearby.id);
                jsonObject.put("s_time", s_time);
                sendWelcome(jsonObject, nearby);
                return true;
            }
        }
        return false;
    }

    /**
     * Records the nearby club as the first visit, with no second-visit fields.
     */
    private boolean sendWelcomeFirst(long f_time) throws JSONException {
        NotificationPayload nearby = findNearbyClub();
        if (nearby != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("f_idx", nearby.id);
            jsonObject.put("f_time", f_time);
            sendWelcome(jsonObject, nearby);
            return true;
        }
        return false;
    }

    private void checkClubWelcome() throws JSONException {
        DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm", Locale.KOREA);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        String strTime = formatter.format(calendar.getTime());
        // Dividing this number by 10000 drops the HHmm digits and leaves the day, which the
        // same-day checks below compare.
        long c_time = Long.parseLong(strTime, 10);
        int idx = PrefStore.getInstance().getWelcomeClub();
        JSONObject clubData = PrefStore.getInstance().getWelcomeInfo();

        int f_idx = JsonUtils.getInt(clubData, "f_idx");
        long f_time = JsonUtils.getLong(clubData, "f_time");
        int s_idx = JsonUtils.getInt(clubData, "s_idx");
        long s_time = JsonUtils.getLong(clubData, "s_time");
        // 저장된 클럽이 있을 때
        if (s_idx > 0) {
            // On the same day the two numbers differ only in their last four digits, so 0930 to
            // 1731 gives 801, which counts as more than 800.
            long today = c_time / 10000;
            long visitDay = s_time / 10000;
            // 클럽 방문 날짜가 다를 때
            if (today != visitDay) {
                // 웰컴 정보를 초기화하고 다시 전송
                PrefStore.getInstance().setWelcomeInfo("");
                PrefStore.getInstance().setWelcomeClub(0);
                // If a club is nearby, the welcome request is sent and the menu refresh is
                // skipped; otherwise the menu refresh shows the cleared club.
                if (sendWelcomeFirst(c_time)) {
                    return;
                }
                WebEventBridge.triggerMenu();
            } else {
                // 클럽 방문 날짜가 같을 때
                // 시각(HHmm) 차이가 800을 넘을 때
                if (c_time - s_time > 800) {
                    // 클럽을 이용 중이면 해제 후 메뉴 갱신
                    if (idx > 0) {
                        PrefStore.getInstance().setWelcomeClub(0);
                        WebEventBridge.triggerMenu();
                    }
                } else {
                    // 클럽에서 멀어졌으면 메뉴 정리 후 고객에게 메시지
                    if (shouldRemoveClub(s_idx)) {
                        // shouldRemoveClub is false when no club is active, so this toast appears
                        // only when an active club is left.
                        PrefStore.getInstance().setWelcomeClub(0);
                        WebEventBridge.triggerMenu();
                        // A club missing from the list still clears the menu but shows no toast.
                        NotificationPayload club = this.clubs.get(s_idx);
                        if (club != null) {
                            String strInfo = LocaleManager.translateFormat("PSN_NA_069", club.name);
                            ToastHelper.getInstance().showMedium(strInfo);
                        }
                    }
                }
            }
        } else {
            // 들어온 클럽이 없을 때
            if (f_idx <= 0) {
                // 첫 방문일 때
                sendWelcomeFirst(c_time);
            } else {
                long today = c_time / 10000;
                long visitDay = f_time / 10000;
                if (today == visitDay) {
                    // 해당일에 방문한 이력이 있을 때
                    boolean check = true;
                    // 시각(HHmm) 차이가 800 이내일 때
                    if (c_time - f_time <= 800) {
                        // 클럽에서 멀어졌으면 메뉴 정리 후 고객에게 메시지
                        if (shouldRemoveClub(f_idx)) {
                            PrefStore.getInstance().setWelcomeClub(0);
                            WebEventBridge.triggerMenu();
                            NotificationPayload club = this.clubs.get(f_idx);
                            if (club != null) {
                                String strInfo = LocaleManager.translateFormat("PSN_NA_069", club.name);
                                ToastHelper.getInstance().showMedium(strInfo);
                            }
                            // With check false, sendWelcomeIfChanged sends for any nearby club,
                            // even the one just left.
                            check = false;
                        }
                        sendWelcomeIfChanged(f_idx, f_time, c_time, check);
                    } else {
                        // After the 8-hour gap the active club is cleared first. The menu is
                        // refreshed only if a club was active and no new welcome was sent.
                        if (idx > 0) {
                            PrefStore.getInstance().setWelcomeClub(0);
                        }
                        if (sendWelcomeIfChanged(f_idx, f_time, c_time, false)) {
                            return;
                        }
                        if (idx > 0) {
                            WebEventBridge.triggerMenu();
                        }
                    }
                } else {
                    // 방문한 이력이 없을 때(다음날)
                    // 웰컴 재전송
                    PrefStore.getInstance().setWelcomeInfo("");
                    PrefStore.getInstance().setWelcomeClub(0);
                    if (sendWelcomeFirst(c_time)) {
                        return;
                    }
                    WebEventBridge.triggerMenu();
                }
            }
        }
    }

    private void loadClubs(JSONArray jsonArray) {
        if (jsonArray != null) {
            // The list is cleared before parsing, so a parse error partway through leaves only the
            // clubs read before the failing entry.
            this.clubs.clear();

            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    NotificationPayload club = new NotificationPayload();
                    club.parse(jsonObject);
                    this.clubs.append(club.id, club);
                }
            } catch (JSONException e) {
                ErrorReporter.getInstance().reportException(e);
                Logger.error("loadClubInfo JSONArray : " + e.getMessage());
            }
        }
    }

    /**
     * Returns the first club in key order within 200 m, not the closest one. Callers reach this
     * only after checkLocationWelcome has seen a non-null fix.
     */
    public NotificationPayload findNearbyClub() {
        Location curLocation = GpsTracker.getInstance().getLastLocation();
        Location location = new Location("clubLocation");

        for (int i = 0, size = this.clubs.size(); i < size; i++) {
            NotificationPayload club = this.clubs.valueAt(i);
            location.setLatitude(club.latitude);
            location.setLongitude(club.longitude);

            float diff = location.distanceTo(curLocation);

            if (diff < 200.0F) {
                Logger.error("WelcomeManager_Club : welcome_" + club.name + "_" + diff);
                return club;
            }
        }

        return null;
    }

    /**
     * Disables further checks before submitting, and the request carries the stored user index,
     * the club and the visit JSON.
     */
    public void sendWelcome(JSONObject jsonObject, NotificationPayload club) {
        this.enabled = false;
        Activity activity = PersonalApplication.getCurrentActivity();
        final int id = PrefStore.getInstance().getUserIdx();
        final WelcomeClubRequest request = new WelcomeClubRequest(activity, id, club, jsonObject.toString());
        NetManager.getInstance().submit(request, this.welcomeHandler);
    }

    public void checkLocationWelcome() {
        Location lastLocation = GpsTracker.getInstance().getLastLocation();
        if (this.enabled && lastLocation != null && AppUtils.isNotificationEnabled()) {
            // The first check fills the club list and later checks reuse it, even if the stored
            // club info has changed.
            loadClubInfo();
            int userIdx = PrefStore.getInstance().getUserIdx();
            if (userIdx > 0) {
                try {
                    this.checkClubWelcome();      // 클럽 별 메시지 정리
                } catch (Exception e) {
                    Logger.error("WelcomeManager_Club : checkLocationWelcomeClub_" + e.getMessage());
                }
            }
        }
    }

    public int getWelcomeState() {
        return this.welcomeState.state;
    }

    /**
     * Must run before any other method, because the fields set here are used without null checks.
     * Calling it again replaces the club list and re-enables checks.
     */
    public void init() {
        this.welcomeState = new WelcomeState();
        this.welcomeState.state = 0;
        this.welcomeState.index = -1;
        this.enabled = true;
        this.clubs = new SparseArray<>();
        this.welcomeHandler = new NotificationHandler();
    }

    public void loadClubInfo() {
        if (this.clubs.size() <= 0) {
            JSONObject jsonObject = PrefStore.getInstance().getClubInfo();

            if (jsonObject != null) {
                try {
                    JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "clubs");
                    this.loadClubs(jsonArray);
                } catch (JSONException e) {
                    Logger.error("loadClubInfo : " + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns false when no club is active, true when the club is not in the list, and otherwise
     * true only beyond 3000 m. A club is entered within 200 m, so the user must move well away to
     * leave it; for example, 3200 m away gives true and 2500 m gives false.
     */
    public boolean shouldRemoveClub(int idx) {
        int index = PrefStore.getInstance().getWelcomeClub();
        if (index == 0) {
            return false;
        }

        Location location = new Location("clubLocation");
        NotificationPayload club = this.clubs.get(idx);
        if (club == null) {
            return true;
        } else {
            location.setLatitude(club.latitude);
            location.setLongitude(club.longitude);
            float diff = location.distanceTo(GpsTracker.getInstance().getLastLocation());
            if (diff > 3000.0F) {
                Logger.error("WelcomeManager_Club : remove_" + club.name + "_" + diff);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Re-enables checks after a welcome request has disabled them.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setWelcomeIndex(int welcomeIndex) {
        this.welcomeState.index = welcomeIndex;
    }

    public void setWelcomeState(int state) {
        this.welcomeState.state = state;
    }
}
