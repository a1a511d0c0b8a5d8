/*
 * Loads and shows full-screen interstitial ads through the Google Mobile Ads SDK, with one shared
 * instance per process. loadAdConfig reads a JSON map from ad unit to placement list, preloads
 * each unit and records the placement-to-unit lists in adPlacements. showAdFor later matches a URL
 * against those placements and shows one of the mapped units at random. Loaded ads wait in
 * loadedAds until shown; a dismissal or a failed show drops the ad and at once preloads a fresh
 * one for the same unit. init must run first, because loads and shows use the stored activity.
 */
package app.core;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.zenvotix.rawady.zenvotix.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DeviceUtils;
import app.util.Logger;

public class AdManager {
    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches this class,
     * and class initialization runs that creation once.
     */
    private static class AdManagerHolder {
        private static final AdManager instance = new AdManager();
    }

    private MainActivity activity;
    /**
     * Ad units with a load in flight or an ad already loaded. A unit leaves this list when its
     * load fails or its ad is removed, so a later preload retries it.
     */
    private ArrayList<String> requestedAdUnits = new ArrayList<>();
    /**
     * Maps a placement key to a comma-joined list of ad units. Appending does not remove
     * duplicates, so a unit listed twice under one placement is twice as likely to be picked by
     * showAdFor.
     */
    private HashMap<String, String> adPlacements = new HashMap<>();
    /**
     * Maps an ad unit to its loaded ad that has not been shown yet.
     */
    private HashMap<String, InterstitialAd> loadedAds = new HashMap<>();
    /**
     * Maps an ad unit to whether its ad is on screen: true after show, and false after a dismissal
     * or a failed show.
     */
    private HashMap<String, Boolean> adShownState = new HashMap<>();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return AdManagerHolder.instance;
    }

    /**
     * The initialization result is ignored, and loadAd does not wait for it.
     */
    private static void onAdsInitialized(InitializationStatus initializationStatus) {
    }

    /**
     * Records the placement mapping when a placement is given, then requests the unit unless the
     * early-return rule below applies. With show true, the ad is displayed as soon as it loads.
     * removeAd and showAd pass a null placement, so their reloads add no mapping entries.
     */
    private void loadAd(final String placement, final String adUnit, final boolean show) {
        if (!DeviceUtils.isNullOrEmpty(placement)) {
            if (adPlacements.containsKey(placement)) {
                String codes = adPlacements.get(placement);
                // Example: an existing "u1" plus adUnit "u2" stores "u1,u2".
                codes +=  ("," + adUnit);
                adPlacements.put(placement, codes);
            } else {
                adPlacements.put(placement, adUnit);
            }
        }
        // A show request returns early only when the ad is already loaded. A preload returns early
        // when a request for the unit was already issued and has not failed.
        if ((show && loadedAds.containsKey(adUnit)) || (!show && requestedAdUnits.contains(adUnit))) return;

        // A show request for a unit that is already in flight still reaches this point and issues
        // a second load; this check only keeps the list free of duplicates.
        if (!requestedAdUnits.contains(adUnit)) {
            requestedAdUnits.add(adUnit);
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                activity,
                adUnit,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Handle the error.
                        super.onAdFailedToLoad(adError);
                        Logger.error("loadAds InterstitialAd error " + adError);
                        // Removing the unit lets a later preload retry it.
                        requestedAdUnits.remove(adUnit);
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        Logger.error("loadAds InterstitialAd onAdLoaded : " + adUnit);
                        // The ad is stored before showAd runs, so showAd finds it and does not
                        // start another load.
                        loadedAds.put(adUnit, interstitialAd);
                        if (show) showAd(adUnit);
                    }
                });
    }

    /**
     * Forgets the used ad and preloads a replacement. The remove from requestedAdUnits must come
     * first, or the preload would return early and nothing would load.
     */
    private void removeAd(String adUnit) {
        loadedAds.remove(adUnit);
        requestedAdUnits.remove(adUnit);
        loadAd(null, adUnit, false);
    }

    private void showAd(final String adUnit) {
        Logger.error("showAds InterstitialAd showAds : " + adUnit);

        // When the ad is not loaded yet, this starts a load that shows the ad when it arrives, so
        // the show happens later.
        if (!loadedAds.containsKey(adUnit)) {
            loadAd(null, adUnit, true);
            return;
        }

        InterstitialAd ad = loadedAds.get(adUnit);
        if (ad == null) return;

        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                super.onAdClicked();
                Logger.error("showAds InterstitialAd Ad was clicked.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                super.onAdDismissedFullScreenContent();
                Logger.error("showAds InterstitialAd Ad dismissed fullscreen content.");
                // removeAd starts the replacement preload, then the unit is marked as no longer
                // showing.
                AdManager.this.removeAd(adUnit);
                adShownState.put(adUnit, false);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                super.onAdFailedToShowFullScreenContent(adError);
                Logger.error("showAds InterstitialAd Ad failed to show fullscreen content. : " + adError);
                AdManager.this.removeAd(adUnit);
                adShownState.put(adUnit, false);
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                super.onAdImpression();
                Logger.error("showAds InterstitialAd Ad recorded an impression.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                super.onAdShowedFullScreenContent();
                Logger.error("showAds InterstitialAd Ad showed fullscreen content.");
            }
        });
        ad.show(this.activity);
        // Set as soon as show is called rather than in onAdShowedFullScreenContent, so isAdShowing
        // reports true from this point.
        adShownState.put(adUnit, true);
    }

    /**
     * Shows an ad for the first placement that matches url; when nothing matches, nothing happens.
     */
    public void showAdFor(String url) {
        for (String ph : adPlacements.keySet()) {
            // A key ending in "/0" also matches URLs ending in the key without "/0". For example,
            // "Main/0" matches "https://host/Main". Any other key matches as a substring. Only the
            // first match is used, and HashMap order is unspecified.
            String phx = ph.replace("/0", "");
            if (url.contains(ph) || (ph.endsWith("/0") && url.endsWith(phx))) {
                String[] codes = adPlacements.get(ph).split(",");
                // Uniform pick: for "u1,u2", nextInt(2) yields 0 or 1.
                String code = codes[(new Random()).nextInt(codes.length)];
                showAd(code);
                break;
            }
        }
    }

    /**
     * Must be called before loadAdConfig or showAdFor, because loads and shows use this activity.
     */
    public void init(MainActivity activity) {
        this.activity = activity;
        MobileAds.initialize(
                activity.getApplicationContext(),
                initializationStatus -> AdManager.onAdsInitialized(initializationStatus));
    }

    /**
     * Returns true when any unit's last recorded state is shown.
     */
    public boolean isAdShowing() {
        for (String unit : adShownState.keySet()) {
            if (adShownState.get(unit).booleanValue()) return true;
        }
        return false;
    }

    /**
     * Picks the "test" or "real" sub-object depending on AppUtils.isNotPsnAccount. Its keys are ad
     * unit ids and its values are arrays of placement names. Example: {"real": {"u1": ["Main/0",
     * "List"]}} loads u1 once and maps both placements to it, because the second loadAd finds u1
     * already requested and only records the mapping.
     */
    public void loadAdConfig(JSONObject json) throws JSONException {
        json = JsonUtils.getJsonObject(json, AppUtils.isNotPsnAccount() ? "test" : "real");
        if (json == null) return;

        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String adUnit = keys.next();
            JSONArray placements = JsonUtils.getJsonArray(json, adUnit);
            // A unit without a placement array is skipped.
            if (placements == null) continue;
            for (int i = 0, il  = placements.length(); i < il; i++) {
                loadAd(placements.getString(i), adUnit, false);
            }
        }
    }
}
