package app.core;

import com.google.android.gms.ads.MobileAds;
import com.zenvotix.rawady.zenvotix.MainActivity;

import g5.f_2;
import g5.k_2;
import g5.l_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import r5.a_2;
import r5.b_2;

import app.util.DeviceUtils;
import app.util.Logger;

/**
 * Singleton. The activity is null until init runs, and it is passed to every load request.
 */
public class AdManager {
    private static class AdManagerHolder {
        private static final AdManager instance = new AdManager();
    }

    private MainActivity activity;
    /**
     * Holds every unit a request has been issued for, whether it is still loading or already
     * loaded. This stops duplicate preloads.
     */
    private ArrayList<String> requestedAdUnits = new ArrayList<>();
    /**
     * Maps a placement to a comma-joined list of units. Loading "u1" and then "u2" for "Main"
     * gives "u1,u2". A repeated pair is appended again, which weights the random pick toward that
     * unit.
     */
    private HashMap<String, String> adPlacements = new HashMap<>();
    private HashMap<String, a_2> loadedAds = new HashMap<>();
    private HashMap<String, Boolean> adShownState = new HashMap<>();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return AdManagerHolder.instance;
    }

    private static void onAdsInitialized(m5.b_2 initializationStatus) {
    }

    private void loadAd(final String placement, final String adUnit, final boolean show) {
        if (!DeviceUtils.isNullOrEmpty(placement)) {
            if (adPlacements.containsKey(placement)) {
                String codes = adPlacements.get(placement);
                codes +=  ("," + adUnit);
                adPlacements.put(placement, codes);
            } else {
                adPlacements.put(placement, adUnit);
            }
        }
        // A show request returns early only when the ad is already loaded. A preload returns early
        // when a request for the unit was already issued and has not failed.
        if ((show && loadedAds.containsKey(adUnit)) || (!show && requestedAdUnits.contains(adUnit))) return;

        if (!requestedAdUnits.contains(adUnit)) {
            requestedAdUnits.add(adUnit);
        }

        f_2 adRequest = new f_2.a_2().c();
        a_2.b(
                activity,
                adUnit,
                adRequest,
                new b_2() {
                    @Override
                    public void a(l_2 adError) {
                        // Handle the error.
                        super.a(adError);
                        Logger.error("loadAds InterstitialAd error " + adError);
                        requestedAdUnits.remove(adUnit);
                    }

                    @Override
                    public void b(a_2 interstitialAd) {
                        super.b(interstitialAd);
                        Logger.error("loadAds InterstitialAd onAdLoaded : " + adUnit);
                        loadedAds.put(adUnit, interstitialAd);
                        // Display happens here only when the load was requested in order to show
                        // the ad.
                        if (show) showAd(adUnit);
                    }
                });
    }

    /**
     * After a dismissal or failed show, the used ad is dropped and a fresh one is preloaded. The
     * null placement leaves adPlacements untouched.
     */
    private void removeAd(String adUnit) {
        loadedAds.remove(adUnit);
        requestedAdUnits.remove(adUnit);
        loadAd(null, adUnit, false);
    }

    private void showAd(final String adUnit) {
        Logger.error("showAds InterstitialAd showAds : " + adUnit);

        // A unit that is not loaded yet is requested now and shown from the load callback.
        if (!loadedAds.containsKey(adUnit)) {
            loadAd(null, adUnit, true);
            return;
        }

        a_2 ad = loadedAds.get(adUnit);
        if (ad == null) return;

        ad.c(new k_2() {
            @Override
            public void a() {
                // Called when a click is recorded for an ad.
                super.a();
                Logger.error("showAds InterstitialAd Ad was clicked.");
            }

            @Override
            public void b() {
                // Called when ad is dismissed.
                super.b();
                Logger.error("showAds InterstitialAd Ad dismissed fullscreen content.");
                AdManager.this.removeAd(adUnit);
                adShownState.put(adUnit, false);
            }

            @Override
            public void c(g5.a_2 adError) {
                // Called when ad fails to show.
                super.c(adError);
                Logger.error("showAds InterstitialAd Ad failed to show fullscreen content. : " + adError);
                AdManager.this.removeAd(adUnit);
                adShownState.put(adUnit, false);
            }

            @Override
            public void d() {
                // Called when an impression is recorded for an ad.
                super.d();
                Logger.error("showAds InterstitialAd Ad recorded an impression.");
            }

            @Override
            public void e() {
                // Called when ad is shown.
                super.e();
                Logger.error("showAds InterstitialAd Ad showed fullscreen content.");
            }
        });
        ad.e(this.activity);
        // Set right after display starts and cleared in the dismiss or failure callback.
        // isAdShowing reads this map.
        adShownState.put(adUnit, true);
    }

    public void showAdFor(String url) {
        for (String ph : adPlacements.keySet()) {
            // A key ending in "/0" also matches URLs ending in the key without "/0". For example,
            // "Main/0" matches "https://host/Main". Any other key matches as a substring. Only the
            // first match is used, and HashMap order is unspecified.
            String phx = ph.replace("/0", "");
            if (url.contains(ph) || (ph.endsWith("/0") && url.endsWith(phx))) {
                String[] codes = adPlacements.get(ph).split(",");
                String code = codes[(new Random()).nextInt(codes.length)];
                showAd(code);
                break;
            }
        }
    }

    public void init(MainActivity activity) {
        this.activity = activity;
        MobileAds.initialize(
                activity.getApplicationContext(),
                initializationStatus -> AdManager.onAdsInitialized(initializationStatus));
    }

    public boolean isAdShowing() {
        for (String unit : adShownState.keySet()) {
            if (adShownState.get(unit).booleanValue()) return true;
        }
        return false;
    }

    public void loadAdConfig(JSONObject json) throws JSONException {
        // Uses the "test" or "real" section depending on the account. Each key in it is an ad
        // unit, and its array lists the placements for that unit.
        json = JsonUtils.getJsonObject(json, AppUtils.isNotPsnAccount() ? "test" : "real");
        if (json == null) return;

        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String adUnit = keys.next();
            JSONArray placements = JsonUtils.getJsonArray(json, adUnit);
            if (placements == null) continue;
            for (int i = 0, il  = placements.length(); i < il; i++) {
                loadAd(placements.getString(i), adUnit, false);
            }
        }
    }
}
