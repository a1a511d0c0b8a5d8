/*
 * Reads typed values from org.json objects, falling back to a default when the object is null, the
 * key is absent or the value is JSON null. Every getter first checks hasValue, so only a present
 * value of the wrong type can fail. The int, double, string and object getters rethrow that
 * JSONException unchecked through sneakyThrow, while the boolean, long and array getters declare
 * it. toMap and toList turn nested JSON into plain maps and lists by calling each other
 * recursively.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static JSONArray getJsonArray(JSONObject obj, String key) throws JSONException {

        // hasValue is false for a null object, a missing key or JSON null, and all three return
        // null here.
        if (hasValue(obj, key)) {
            return obj.getJSONArray(key);
        }

        return null;
    }


    public static boolean getBoolean(JSONObject obj, String key) throws JSONException {

        return getBoolean(obj, key, false);

    }

    public static boolean getBoolean(JSONObject obj, String key, boolean defaultValue) throws JSONException {

        // The two-argument overload defaults to false, so an absent key and an explicit false
        // cannot be told apart.
        if (!hasValue(obj, key)) return defaultValue;

        return obj.getBoolean(key);

    }


    public static double getDouble(JSONObject obj, String key) {

        return getDouble(obj, key, 0d);
    }

    public static double getDouble(JSONObject obj, String key, double defaultValue) {

        double retValue = defaultValue;

        try {
            if (hasValue(obj, key)) {
                // A value that cannot be read as a number throws JSONException, which the catch
                // below rethrows unwrapped.
                retValue = obj.getDouble(key);
            }

        } catch (JSONException e) {
            // The throw keyword only satisfies the compiler; sneakyThrow itself throws the
            // original checked exception, so callers need no throws clause.
            throw sneakyThrow(e);
        }

        return retValue;
    }

    public static boolean hasValue(JSONObject obj, String key) {
        // A key mapped to JSON null counts as missing, so callers get their default rather than a
        // null-typed value.
        return (obj != null && obj.has(key) && !obj.isNull(key));
    }

    public static int getInt(JSONObject obj, String key) {

        return getInt(obj, key, 0);
    }

    public static int getInt(JSONObject obj, String key, int defaultValue) {

        int retValue = defaultValue;

        try {
            if (hasValue(obj, key)) {
                retValue = obj.getInt(key);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }

        return retValue;
    }

    public static long getLong(JSONObject obj, String key) throws JSONException {

        return getLong(obj, key, 0);
    }

    public static long getLong(JSONObject obj, String key, long defaultValue) throws JSONException {

        if (!hasValue(obj, key)) return defaultValue;

        return obj.getLong(key);

    }

    public static JSONObject getJsonObject(JSONObject obj, String key) {

        JSONObject retValue = null;

        try {
            if (hasValue(obj, key)) {
                retValue = obj.getJSONObject(key);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }

        return retValue;
    }

    public static double getRoundedDouble(JSONObject obj, String key) {

        double retValue = 0;

        retValue = getDouble(obj, key, retValue);

        // Rounds to three decimals: 1.23456 becomes 1234.56, rounds to 1235, then divides back to
        // 1.235.
        retValue = Math.round(retValue * 1000) / 1000.0;

        return retValue;
    }

    public static String getString(JSONObject obj, String key) {
        // Absent keys read as the empty string, never null.
        return getString(obj, key, "");
    }

    public static String getString(JSONObject obj, String key, String defaultValue) {

        String retValue = defaultValue;

        try {
            if (hasValue(obj, key)) {
                retValue = obj.getString(key);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }

        return retValue;
    }

    public static String escapeQuotes(String str) {

        // Backslash-escapes double quotes and deletes single quotes: a"b'c becomes a\"bc.
        return str.replace("\"", "\\\"").replace("'", "");
    }


    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Nested arrays and objects are converted recursively; other values, including JSON
            // null markers, are added unchanged.
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }
            else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    public static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new HashMap<>();

        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = null;
            try {
                value = object.get(key);
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }

            if (value instanceof JSONArray) {
                try {
                    value = toList((JSONArray) value);
                } catch (JSONException e) {
                    throw sneakyThrow(e);
                }
            }
            else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    // 검사 예외를 throws 선언 없이 그대로 던짐
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the exception leaves as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
