/*
 * Normalizes phone numbers for a set of supported countries and formats the numbers that match
 * per-country rules. reset() must run first, since the constructor leaves every collection null.
 * Then loadCountryRules fills the prefix rules, and loadCountryCodes fills each country's dialing
 * prefix and length limits. When loadCountryCodes falls back to the built-in defaults, only
 * countries that already have rules are kept, so rules must be loaded before codes. format strips
 * separators, detects the country, rewrites an international prefix to a leading 0, checks that a
 * rule matches, then lays the number out. The singleton's methods share one StringBuilder.
 */
package app.bridge;

import app.core.JsonUtils;
import app.util.DeviceUtils;
import app.util.Logger;

import app.model.CountryInfo;
import app.model.PhoneNumberRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryPhoneManager {

    /**
     * Keyed by country code, then by rule prefix. For each prefix the last rule parsed wins.
     */
    private HashMap<String, HashMap<String, PhoneNumberRule>> countryRules;
    /**
     * Country codes accepted from the supported list, or from the defaults that have rules.
     */
    private ArrayList<String> countryList;
    /**
     * Maps a country code to its dialing prefix and its minimum and maximum phone lengths.
     */
    private HashMap<String, CountryInfo> countryCodes;
    /**
     * Scratch buffer reused by toNationalNumber and formatNumber; each call clears it before use.
     */
    private StringBuilder builder;
    /**
     * Country returned for numbers written in national form with a leading 0.
     */
    private String defaultCountry;

    private static class InstanceHolder {
        private static final CountryPhoneManager instance = new CountryPhoneManager();
    }

    public static CountryPhoneManager getInstance() {
        return CountryPhoneManager.InstanceHolder.instance;
    }

    private CountryPhoneManager() {
    }

    /**
     * Replaces every collection and restores "KR" as the default, dropping all loaded rules and
     * codes.
     */
    public void reset() {
        countryRules = new HashMap<>();
        countryList = new ArrayList<>();
        countryCodes = new HashMap<>();
        builder = new StringBuilder();
        defaultCountry = "KR";
    }

    //전화번호 국제화 규칙 설정
    public void loadCountryRules(JSONObject jsonCountryCode) throws JSONException {
        Logger.debug("CountryPhoneManager loadCountryPhone : " + jsonCountryCode);
        if (jsonCountryCode == null) {
            return;
        }
        // Replaces the whole rule set. Keys whose value is not an array are skipped, and a null
        // entry inside an array is ignored.
        countryRules.clear();
        Iterator<?> keys = jsonCountryCode.keys();
        while( keys.hasNext() ){
            String code = keys.next().toString();
            JSONArray jsonArray = JsonUtils.getJsonArray(jsonCountryCode, code);
            if (jsonArray == null) {
                continue;
            }
            HashMap<String, PhoneNumberRule> mapPhoneNumberRule = new HashMap<>();
            int count = jsonArray.length();
            for(int i = 0; i < count; i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                if (jo != null) {
                    PhoneNumberRule rule = new PhoneNumberRule();
                    rule.parse(jo);
                    mapPhoneNumberRule.put(rule.prefix, rule);
                }
            }
            countryRules.put(code, mapPhoneNumberRule);
        }
    }

    //국제화 국가 별 코드 설정
    public void loadCountryCodes(JSONArray jsonSupportCodes, JSONArray jsonCountries) throws JSONException {

        // If either array is missing, the built-in list is used instead of the JSON.
        if (jsonSupportCodes == null || jsonCountries == null) {
            loadDefaultCountries();
            return;
        }

        countryList.clear();
        countryCodes.clear();

        for(int i = 0; i < jsonSupportCodes.length(); ++i) {
            String country = jsonSupportCodes.getString(i);
            countryList.add(country);
        }
        int count = jsonCountries.length();
        for(int i = 0; i < count; i++) {
            JSONObject jo = jsonCountries.getJSONObject(i);
            if (jo != null) {
                String country = JsonUtils.getString(jo, "country");
                String prefix = JsonUtils.getString(jo, "prefix");
                int min = JsonUtils.getInt(jo, "min_ph_size");
                int max = JsonUtils.getInt(jo, "max_ph_size");
                // Countries absent from the supported list are ignored. A country listed twice
                // keeps its last entry.
                if (countryList.contains(country)) {
                    CountryInfo countryInfo = new CountryInfo();
                    countryInfo.set(prefix, min, max);
                    countryCodes.put(country, countryInfo);
                }
            }
        }
    }

    public void setDefaultCountry(String countryRegion) {
        defaultCountry = countryRegion;
    }

    /**
     * Built-in prefixes and length limits. addCountry keeps only the countries that have rules
     * loaded.
     */
    private void loadDefaultCountries() {
        countryList.clear();
        countryCodes.clear();
        addCountry("KR", "82", 11, 12);
        addCountry("VN", "84", 11, 11);
        addCountry("TH", "66", 11, 11);
        addCountry("MY", "60", 11, 12);
        addCountry("ID", "62", 12, 14);
        addCountry("TW", "886", 12, 12);
        addCountry("PH", "63", 12, 12);
    }

    private void addCountry(String country, String prefix, int min, int max) {
        if (!countryRules.containsKey(country))
            return;
        CountryInfo countryInfo = new CountryInfo();
        countryInfo.set(prefix, min, max);
        countryCodes.put(country, countryInfo);
        countryList.add(country);
    }

    public String detectCountry(String phoneNumber) {
        // A leading 0 marks a national number, so the configured default country is used without
        // looking at prefixes.
        if (phoneNumber.startsWith("0"))
            return defaultCountry;
        // Returns the first country whose prefix starts the number. HashMap iteration order is
        // unspecified, so overlapping prefixes have no fixed winner. With no match the result is
        // "KR", not defaultCountry.
        Set<String> keys = countryCodes.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            CountryInfo countryInfo = countryCodes.get(key);
            if (phoneNumber.startsWith(countryInfo.prefix)) {
                return key;
            }
        }
        return "KR";
    }

    public String format(String phoneNumber) {
        if (DeviceUtils.isNullOrEmpty(phoneNumber))
            return "";

        // Removing '+', spaces and dashes leaves the digits. For example, "+82 10-1234-5678"
        // becomes "821012345678".
        phoneNumber = phoneNumber.replace("+", "");
        phoneNumber = phoneNumber.replace(" ", "");
        phoneNumber = phoneNumber.replace("-", "");

        String countryCode = detectCountry(phoneNumber);
        CountryInfo countryInfo = countryCodes.get(countryCode);

        //국제 번호는 지역 번호로 바꿔서 처리
        if (phoneNumber.startsWith(countryInfo.prefix)) {
            phoneNumber = toNationalNumber(phoneNumber, countryInfo.prefix.length());
        }

        int phSize = phoneNumber.length();
        // A detected country with no loaded rules yields an empty string.
        HashMap<String, PhoneNumberRule> rules = countryRules.get(countryCode);
        if (rules == null) {
            return "";
        }
        Set<String> keys = rules.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            PhoneNumberRule rule = rules.get(key);
            if (rule == null)
                continue;
            // The number must start with the rule prefix, and its length must lie between the
            // rule's minimum and maximum, inclusive. If no rule fits, the result is "".
            if (phoneNumber.startsWith(rule.prefix)) {
                if (phSize < rule.minLength || phSize > rule.maxLength)
                    continue;
                return formatNumber(phoneNumber, countryCode);
            }
        }
        return "";
    }

    /**
     * Replaces the country prefix with a single 0. For "821012345678" with prefixLen 2, the result
     * is "01012345678".
     */
    private String toNationalNumber(String phoneNumber, int prefixLen) {
        builder.setLength(0);
        builder.append("0");
        builder.append(phoneNumber.substring(prefixLen));
        return builder.toString();
    }

    private String formatNumber(String phoneNumber, String countryCode) {
        CountryInfo countryInfo = countryCodes.get(countryCode);
        builder.setLength(0);
        // Korean numbers are laid out as the first three digits, the middle digits and the last
        // four digits, so "01012345678" becomes "010-1234-5678".
        if (countryCode.equals("KR")) {
            int index = phoneNumber.length() - 4;
            builder.append(phoneNumber.substring(0, 3));
            builder.append("-");
            builder.append(phoneNumber.substring(3, index));
            builder.append("-");
            builder.append(phoneNumber.substring(index));
        } else {
            builder.append(countryInfo.prefix);
            builder.append(phoneNumber.substring(1));
        }
        return builder.toString();
    }
}
