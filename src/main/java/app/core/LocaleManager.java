/*
 * Picks the app language from the stored language, the stored country, the device locale and the
 * SIM. It then loads that language's JSON string table from a raw resource into a static map that
 * translate reads. All state is static: the supported country and language lists, the string map
 * and the table of resource IDs. init must run before loadLocalization can find a resource.
 * changeLanguage saves the country, reloads strings only when the resolved language changes, and
 * always refreshes the web view host text.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.jsbridge.MainWebView;
import app.util.DeviceUtils;
import app.util.Logger;

import com.zenvotix.rawady.zenvotix.MainActivity;
import com.zenvotix.rawady.zenvotix.PersonalApplication;
import com.zenvotix.rawady.zenvotix.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocaleManager {

    /**
     * Filled with defaults by init and replaced whole by setSupportedLists.
     */
    private static ArrayList<String> supportedCountries = new ArrayList<String>();
    private static ArrayList<String> supportedLanguages = new ArrayList<String>();

    /**
     * Keys are added but never removed, so after a language switch any key missing from the new
     * table keeps its old translation.
     */
    private static HashMap<String, String> localizedStrings = new HashMap<>();
    /**
     * Maps language codes to raw resource IDs, including codes beyond the default supported list,
     * such as zh-CN and ja.
     */
    private static HashMap<String, Integer> languageResourceIds = new HashMap<>();


    // 앱 리소스 언어 설정 ("zh-CN" 형식이면 국가 코드 포함)
    public static void setAppLocale(String lang) {

        // "zh-CN" splits into zh and CN, giving a language-and-country locale; "ko" has no dash
        // and becomes a language-only locale.
        String[] parts = lang.split("-");

        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(lang);

        Configuration config = new Configuration();
        config.locale = locale;

        PersonalApplication.getCurrentActivity().getResources().updateConfiguration(config, null);
    }

    public static String getCurrentCountry(Context context) {

        // A stored country wins. Otherwise the SIM or network country is used, and changeLanguage
        // stores it, so the next call returns it directly.
        String country = PrefStore.getInstance().getLocaleCountry();

        if (DeviceUtils.isNullOrEmpty(country)) {

            country = getSimCountry(context);

            // 언어 변경
            changeLanguage(country);
        }

        // 처리 완료
        return country;
    }

    private static String readRawResource(Resources rsc, int resId) {

        InputStream inputStream = rsc.openRawResource(resId);
        StringBuilder builder = new StringBuilder();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so lines are joined with no separator, which JSON
                // tolerates; after a read error the text read so far is returned.
                builder.append(line);
            }
        } catch (Exception e) {
            Logger.error("Unhandled exception while using JSONResourceReader : " + e.getMessage());
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                Logger.error("Unhandled exception while using JSONResourceReader : " + e.getMessage());
            }
        }

        return builder.toString();
    }

    public static String getDeviceLanguage(Context context) {

        // Only when no language is stored is one derived from the device; a stored value is
        // returned unchanged.
        String language = PrefStore.getInstance().getLanguage();

        if (DeviceUtils.isNullOrEmpty(language)) {

            Configuration config = context.getResources().getConfiguration();

            Locale locale;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = config.getLocales().get(0);
            } else {
                locale = config.locale;
            }

            // Falls back to the JVM default locale when the configuration has no usable locale.
            if (locale == null || DeviceUtils.isNullOrEmpty(locale.toString())) {

                language = Locale.getDefault().getLanguage();
            } else {

                language = locale.getLanguage();
            }

            if (DeviceUtils.isNullOrEmpty(language) == false) {

                // Languages outside the supported list collapse to en; for example, fr becomes en.
                if (supportedLanguages.contains(language) == false) {

                    language = "en";
                }
            } else {

                language = "en";
            }

            // in 을 id 로 변환
            language = language.replace("in", "id");
        }

        // 처리 종료
        return language;
    }

    public static String getCountryLanguage(Context context) {

        String country = PrefStore.getInstance().getLocaleCountry();

        // Country KR forces ko whatever the stored or device language is.
        if ("KR".equals(country)) {

            // 한국은 한국어 사용
            return "ko";

        } else {

            // 디바이스 언어 사용
            return getDeviceLanguage(context);
        }
    }

    public static String getSimCountry(Context context) {

        String countryCode = "";

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {

            // The SIM country is tried first, then the network country, and the result is
            // upper-cased (kr becomes KR); the result is empty when neither is available.
            if (DeviceUtils.isNullOrEmpty(telephonyManager.getSimCountryIso()) == false) {

                countryCode = telephonyManager.getSimCountryIso();

            } else if (telephonyManager.getNetworkCountryIso() != null) {

                countryCode = telephonyManager.getNetworkCountryIso();
            } else {

                return countryCode;
            }

            countryCode = countryCode.toUpperCase();
        }

        return countryCode;
    }

    public static String getBasePath(String country) {

        // KR maps to one path, and every other country, including an empty one, maps to the other.
        if ("KR".equals(country)) {

            return "/zenvotix4";
        } else {

            return "/smartscoreg";
        }
    }

    public static String translate(String key) {

        // A missing key returns the key itself, so untranslated text shows its key.
        if (localizedStrings.containsKey(key)) {

            return localizedStrings.get(key);
        }

        return key;
    }

    public static String translateFormat(String key, Object... args) {

        if (localizedStrings.containsKey(key)) {

            // The stored string is the format pattern; for a missing key the key is returned as is
            // and args are ignored.
            return String.format(localizedStrings.get(key), args);
        }

        return key;
    }

    public static void init() {

        // 지원하는 국가 코드 리스트
        supportedCountries.add("KR");
        supportedCountries.add("VN");
        supportedCountries.add("TH");

        // 지원하는 언어 코드 리스트
        supportedLanguages.add("ko");
        supportedLanguages.add("en");
        supportedLanguages.add("vi");
        supportedLanguages.add("th");

        // 언어별 로컬라이즈 리소스 ID 리스트
        languageResourceIds.put("ko", R.raw.local_data_ko);
        languageResourceIds.put("en", R.raw.local_data_en);
        languageResourceIds.put("vi", R.raw.local_data_vi);
        languageResourceIds.put("th", R.raw.local_data_th);
        languageResourceIds.put("id", R.raw.local_data_id);
        languageResourceIds.put("zh-CN", R.raw.local_data_zh_cn);
        languageResourceIds.put("zh-TW", R.raw.local_data_zh_tw);
        languageResourceIds.put("ja", R.raw.local_data_ja);

        // 로컬라이즈 설정
        loadLocalization(null);
    }

    // 저장된 언어가 적용된 Context 생성
    public static Context createLocalizedContext(Context base) {

        String language = PrefStore.getInstance().getLanguage();

        // Parsed the same way as in setAppLocale, but applied to a new context built from base
        // rather than to the current activity's resources.
        String[] parts = language.split("-");

        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);

        Configuration config = base.getResources().getConfiguration();
        config.setLocale(locale);

        return base.createConfigurationContext(config);
    }

    // 국가 코드 변경, 언어가 바뀌면 로컬라이즈 다시 로딩
    public static void changeLanguage(String country) {

        MainActivity activity = PersonalApplication.getCurrentActivity();

        // The old language must be read before the new country is saved; for example, with en
        // stored, moving from KR to VN changes ko to en and triggers a reload.
        final String oldLanguage = getCountryLanguage(activity);

        // 새 국가 코드 저장
        PrefStore.getInstance().setLocaleCountry(country);

        final String newLanguage = getCountryLanguage(activity);

        // When the language is unchanged, no strings are reloaded, but the host text below is
        // still updated.
        if (!oldLanguage.equals(newLanguage)) {

            // 로컬라이징 리소스 새로 로딩
            loadLocalization(newLanguage);
        }

        // 웹뷰에 호스트 명 변경
        MainWebView.getInstance().updateHostText();
    }

    public static void setSupportedLists(JSONArray ja_country, JSONArray ja_lang) throws JSONException {

        if (ja_country != null) {

            // Each non-null array replaces its list completely; a null array leaves that list as
            // it was.
            supportedCountries.clear();

            for (int i = 0, linesLen = ja_country.length(); i < linesLen; i++) {

                String country = ja_country.getString(i);

                supportedCountries.add(country);
            }
        }

        if (ja_lang != null) {

            supportedLanguages.clear();

            for (int i = 0, linesLen = ja_lang.length(); i < linesLen; i++) {

                String lang = ja_lang.getString(i);

                supportedLanguages.add(lang);
            }
        }
    }

    public static void loadLocalization(String language) {

        // A non-null argument is saved first so that getCountryLanguage below can pick it up.
        if (language != null) {

            // 새 언어 코드 저장
            PrefStore.getInstance().setLanguage(language);
        }

        Context context = PersonalApplication.getCurrentActivity();

        // 국가에 맞는 언어코드를 가져옴
        language = getCountryLanguage(context);

        // get returns an Integer, and unboxing it throws NullPointerException when the language
        // has no entry in the map.
        int rid = languageResourceIds.get(language);

        setAppLocale(language);

        Resources rsc = context.getResources();

        String jsonText = readRawResource(rsc, rid);

        try {

            // If parsing fails, the error is logged and the map keeps its earlier entries.
            JSONObject data = new JSONObject(jsonText);

            Iterator iter = data.keys();

            while (iter.hasNext()) {

                String key = (String) iter.next();

                // JSON null values are stored as the empty string, because getString falls back to
                // "".
                String value = JsonUtils.getString(data, key);

                localizedStrings.put(key, value);
            }
        } catch (Exception ex) {
            Logger.error("setLocalization : " + ex.getMessage());
        }

        // 웹뷰에 호스트 명 변경
        MainWebView.getInstance().updateHostText();
    }
}
