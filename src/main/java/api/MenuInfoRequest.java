/*
 * Fetches the app's menu and configuration data and spreads a successful reply across the app. It
 * stores the raw data in PrefStore, sets timing fields on this object, and feeds locale lists,
 * intro images, country phone rules, ad settings and the launch count to their managers. Steps run
 * in a fixed order inside one try, so a JSONException part way through keeps whatever was already
 * applied.
 */
package api;

import android.content.Context;
import android.os.Build;

import app.core.AdManager;
import app.core.AppConfig;
import app.core.AppUtils;
import app.core.LocaleManager;
import app.core.IntroHelper;
import app.core.JsonUtils;
import app.core.PrefStore;
import app.core.SecurityHelper;

import java.util.ArrayList;

import app.bridge.CountryPhoneManager;
import app.bridge.WelcomeManager;

import app.net.FormRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.report.ErrorReporter;

import app.util.DeviceUtils;
import app.util.Logger;

/**
 * Field defaults match the fallbacks passed to JsonUtils.getInt, so a missing key and an unparsed
 * response both leave the same value.
 */
public class MenuInfoRequest extends FormRequest {
    public ArrayList<String> fgnExitList = new ArrayList<>();
    public int gpsMeter = 0;
    public int gpsInterval = 180;
    public int gpsTickMin = 1;
    public int gpsTimeout = 15;
    public int netTimeout = 30;
    public int sessionMin = 180;
    public boolean success;
    public boolean modified;
    public JSONObject updateInfo;

    /**
     * nUiDesign is sent as the "ui" parameter. The app hash is sent with the version and device
     * fields.
     */
    public MenuInfoRequest(Context context, int nUiDesign) {
        init(context, AppConfig.nativeUrl, 10001);
        AppUtils.addDeviceInfoParams(context, this, false, true);
        addParam("api", "menu_info4");
        addParam("app_ver", DeviceUtils.getVersionName(context, null));
        addParam("app_ver_code", Integer.toString(DeviceUtils.getVersionCode(context, null)));
        addParam("os_type", "Android");
        addParam("os_ver", Build.VERSION.RELEASE);
        addParam("device_model", DeviceUtils.getDeviceModel());
        addParam("ui", Integer.toString(nUiDesign));
        addParam("app_hash", SecurityHelper.getAppSignatureHash());
        Logger.error("SecurityHelper.getAppHash() : " + SecurityHelper.getAppSignatureHash());
    }

    @Override
    public void onResponse(String strResult) {
        Logger.error("ApiMenuInfo : " + strResult);
        try {
            JSONObject rootJson = new JSONObject(strResult);
            boolean bResult = JsonUtils.getBoolean(rootJson, "result");
            // success reflects only the result flag. It is set before the data block runs, so it
            // can be true even if later parsing throws.
            this.success = bResult;
            if (bResult) {
                JSONObject dataJson = JsonUtils.getJsonObject(rootJson, "data");
                boolean bModify = JsonUtils.getBoolean(dataJson, "modify");
                this.modified = bModify;
                // When "modify" is true the method returns before anything is stored. All fields
                // keep their defaults, and no manager or preference is updated.
                if (bModify) {
                    return;
                }
                // The whole data object is saved before any field is read, so it is kept even if a
                // later step throws.
                PrefStore.getInstance().setClubInfo(dataJson.toString());
                this.sessionMin = JsonUtils.getInt(dataJson, "session_min", 180);
                this.gpsTickMin = JsonUtils.getInt(dataJson, "gps_tick_min", 1);
                this.gpsMeter = JsonUtils.getInt(dataJson, "gps_meter", 0);
                this.gpsInterval = JsonUtils.getInt(dataJson, "gps_interval", 180);
                this.gpsTimeout = JsonUtils.getInt(dataJson, "gps_timeout", 15);
                this.netTimeout = JsonUtils.getInt(dataJson, "net_timeout", 30);
                JSONArray countryListJson = JsonUtils.getJsonArray(dataJson, "countryList");
                JSONArray languageListJson = JsonUtils.getJsonArray(dataJson, "languageList");
                LocaleManager.setSupportedLists(countryListJson, languageListJson);
                // Runs after setClubInfo has stored this response's data and after the locale
                // lists are set.
                WelcomeManager.getInstance().loadClubInfo();
                JSONArray introImagesJson = JsonUtils.getJsonArray(dataJson, "loading_image");
                // An absent or empty "loading_image" array stores "[]", which replaces any earlier
                // image list instead of leaving it in place.
                if (introImagesJson != null && introImagesJson.length() > 0) {
                    JSONArray sortedImages = IntroHelper.getInstance().sortIntroImagesByRegistDate(introImagesJson);
                    PrefStore.getInstance().setIntroImageList(sortedImages.toString());
                    for (int i = 0; i < introImagesJson.length(); i++) {
                        IntroHelper.getInstance().checkIntroImages(sortedImages.getJSONObject(i));
                    }
                } else {
                    PrefStore.getInstance().setIntroImageList("[]");
                }
                this.updateInfo = JsonUtils.getJsonObject(dataJson, "update");
                // The list is cleared before refilling so a repeated response does not keep
                // entries from the previous one.
                this.fgnExitList.clear();
                JSONArray jaFgnList = JsonUtils.getJsonArray(dataJson, "fgnExit");
                if (jaFgnList != null) {
                    for (int i = 0; i < jaFgnList.length(); i++) {
                        this.fgnExitList.add(jaFgnList.getString(i));
                    }
                }
                JSONObject countryPhoneJson = JsonUtils.getJsonObject(dataJson, "phone");
                CountryPhoneManager.getInstance().loadCountryRules(countryPhoneJson);
                // Writes a static field shared app-wide, defaulting to 10000 when "selfDist" is
                // absent.
                AppConfig.launchCount = JsonUtils.getInt(dataJson, "selfDist", 10000);
                PrefStore.getInstance().setWebScale(JsonUtils.getBoolean(dataJson, "useWebScale", false));
                PrefStore.getInstance().setAdvTime(JsonUtils.getInt(dataJson, "advTime", 2000));
                PrefStore.getInstance().setAdvList(JsonUtils.getString(dataJson, "advList", "[]"));
                // AdManager gets a config only when the flag is true and both "admobAds" and its
                // "android" object exist. Otherwise the ad setup is left unchanged.
                boolean bUseAdmobAds = JsonUtils.getBoolean(dataJson, "useAdmobAds");
                if (bUseAdmobAds) {
                    JSONObject admobAds = JsonUtils.getJsonObject(dataJson, "admobAds");
                    if (admobAds != null) {
                        JSONObject androidAds = JsonUtils.getJsonObject(admobAds, "android");
                        if (androidAds != null) {
                            AdManager.getInstance().loadAdConfig(androidAds);
                        }
                    }
                }
                JSONArray userCountryList = JsonUtils.getJsonArray(dataJson, "userCountryList");
                JSONArray userCountryPhone = JsonUtils.getJsonArray(dataJson, "userCountryPhone");
                CountryPhoneManager.getInstance().loadCountryCodes(userCountryList, userCountryPhone);
            }
        } catch (JSONException e) {
            ErrorReporter.getInstance().reportException(e);
            Logger.error(e.toString());
        }
    }
}
