/*
 * Forwards analytics instructions delivered as JSON to an Amplitude client. processJsonEvent
 * splits the payload into user-attribute, custom-event and revenue sections. It hands each section
 * to a private helper that builds an Identify, a tracked event or a Revenue and sends it. One
 * client is held by the process-wide singleton and is created by init; every method that reaches
 * amplitudeClient dereferences that field, so init must run first. Custom events are stamped with
 * the locale country from PrefStore before tracking.
 */
package app.core;

import android.app.Application;
import android.content.Context;

import com.zenvotix.rawady.zenvotix.R;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import app.util.DeviceUtils;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.amplitude.android.AmplitudeKt;
import com.amplitude.android.Configuration;
import com.amplitude.core.Amplitude;
import com.amplitude.core.events.Identify;
import com.amplitude.core.events.Revenue;

public class AnalyticsHelper {
    /**
     * Null until init assigns it; getDeviceId, flush, setUserId and each tracking path call it
     * directly.
     */
    private Amplitude amplitudeClient;
    private AnalyticsHelper() {

    }

    /**
     * Returns the given object with a webFront entry, creating an empty one when null, so the
     * result is never null. For example {"screen":"home"} becomes
     * {"screen":"home","webFront":<locale country>}; an existing webFront key is overwritten by
     * put.
     */
    private JSONObject withWebFront(JSONObject properties) throws JSONException {

        if(properties == null) {
            properties = new JSONObject();
        }

        PrefStore pref = PrefStore.getInstance();
        properties.put("webFront", pref.getLocaleCountry());

        return properties;
    }

    public static AnalyticsHelper getInstance() {
        return AnalyticsHolder.INSTANCE;
    }

    /**
     * The JVM builds INSTANCE once, when this holder class is first touched by getInstance, so
     * construction waits until the first call.
     */
    private static class AnalyticsHolder {
        private static final AnalyticsHelper INSTANCE = new AnalyticsHelper();
    }

    /**
     * Passed as the configuration callback to AmplitudeKt.Amplitude; it mutates the given
     * Configuration in place and must return Unit.INSTANCE to satisfy the Kotlin function type.
     */
    private static Unit configure(Configuration amplitude) {
        amplitude.E(true);
        amplitude.F(true);
        return Unit.INSTANCE;
    }

    /**
     * Sets a plain user property, choosing the Identify.set overload by runtime type. Values of
     * other types, such as a JSONArray or JSONObject.NULL, match no branch and are dropped without
     * notice.
     */
    private void applyUserProperty(Identify identify, String key, Object obj) {
        if (obj instanceof Boolean) {
            Logger.error("obj instanceof Boolean");
            identify.set(key, (Boolean)obj);
        } else if (obj instanceof Integer) {
            Logger.error("obj instanceof Integer");
            identify.set(key, (Integer) obj);
        } else if (obj instanceof Long) {
            Logger.error("obj instanceof Long");
            identify.set(key, (Long) obj);
        } else if (obj instanceof Float) {
            Logger.error("obj instanceof Float");
            identify.set(key, (Float) obj);
        } else if (obj instanceof Double) {
            Logger.error("obj instanceof Double");
            identify.set(key, (Double) obj);
        } else if (obj instanceof String) {
            Logger.error("obj instanceof String");
            identify.set(key, (String) obj);
        } else if (obj instanceof Date) {
            Logger.error("obj instanceof Date");
            identify.set(key, (String) obj);
        }
    }

    /**
     * Walks every top-level key and queues one operation per entry on a single Identify, which is
     * sent once at the end. A nested object is read as a set of operations on that key:
     * {"level":{"increment":2,"setOnce":1}} adds 2 to level and sets it to 1 only if it has no
     * value yet. Child keys outside the switch are ignored. The unset key takes an array of
     * property names, so ["a","b"] removes a and b. Any other key becomes a plain set.
     */
    private void applyUserProperties(JSONObject properties) throws JSONException {

        if (properties == null) {
            return;
        }

        Identify identify = new Identify();

        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {

            String key = keys.next();
            Object obj = properties.get(key);

            if (obj instanceof JSONObject) {

                JSONObject childProperties = JsonUtils.getJsonObject(properties, key);

                Iterator<String> childKeys = childProperties.keys();
                while (childKeys.hasNext()) {

                    String childKey = childKeys.next();

                    switch (childKey) {

                        case "setOnce": {
                            applySetOnceProperty(identify, key, childProperties.get(childKey));
                            break;
                        }

                        case "increment": {
                            identify.add(key, JsonUtils.getInt(childProperties, childKey));
                            break;
                        }

                        case "preInsert": {
                            JSONArray array = JsonUtils.getJsonArray(childProperties, childKey);
                            if(array != null) {
                                List list = JsonUtils.toList(array);
                                identify.preInsert(key, list);
                            }
                            break;
                        }

                        case "postInsert": {
                            JSONArray array = JsonUtils.getJsonArray(childProperties, childKey);
                            if(array != null) {
                                List list = JsonUtils.toList(array);
                                identify.postInsert(key, list);
                            }
                            break;
                        }

                        case "prependArray": {
                            JSONArray array = JsonUtils.getJsonArray(childProperties, childKey);
                            if(array != null) {
                                List list = JsonUtils.toList(array);
                                identify.prepend(key, list);
                            }
                            break;
                        }

                        case "appendArray": {
                            JSONArray array = JsonUtils.getJsonArray(childProperties, childKey);
                            if(array != null) {
                                List list = JsonUtils.toList(array);
                                identify.append(key, list);
                            }
                            break;
                        }

                        // Unlike the other array operations, the JSONArray itself is passed to set
                        // rather than converted to a List.
                        case "setArray": {
                            JSONArray array = JsonUtils.getJsonArray(childProperties, childKey);
                            if(array != null) {
                                identify.set(key, array);
                            }
                            break;
                        }
                    }
                }
            } else if("external_id".equals(key)) {
                // Amplitude API로 설정.
                Logger.error("external_id 처리 안함");
            } else if ("unset".equals(key)) {

                JSONArray array = JsonUtils.getJsonArray(properties, key);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        identify.unset(array.getString(i));
                        Logger.error("unset : " + array.getString(i));
                    }
                }

            } else {
                applyUserProperty(identify, key, obj);
            }
        }

        // Sends every queued operation in one call; it still runs when no key produced an
        // operation, sending an empty Identify.
        amplitudeClient.identify(identify);
    }

    /**
     * A null properties object tracks the bare event name; otherwise the JSON is converted to a
     * Map first. Calls from processJsonEvent always reach the Map branch because withWebFront
     * never returns null.
     */
    private void logEvent(String eventName, JSONObject properties) {

        if (properties == null) {
            amplitudeClient.track(eventName);
        } else {

            Map<String, Object> map = JsonUtils.toMap(properties);
            amplitudeClient.track(eventName, map);
        }
    }

    /**
     * Mirrors applyUserProperty but uses setOnce, so a value the user already has is kept;
     * unmatched types are dropped the same way.
     */
    private void applySetOnceProperty(Identify identify, String key, Object obj) {
        if (obj instanceof Boolean) {
            Logger.error("obj instanceof Boolean");
            identify.setOnce(key, (Boolean)obj);
        } else if (obj instanceof Integer) {
            Logger.error("obj instanceof Integer");
            identify.setOnce(key, (Integer) obj);
        } else if (obj instanceof Long) {
            Logger.error("obj instanceof Long");
            identify.setOnce(key, (Long) obj);
        } else if (obj instanceof Float) {
            Logger.error("obj instanceof Float");
            identify.setOnce(key, (Float) obj);
        } else if (obj instanceof Double) {
            Logger.error("obj instanceof Double");
            identify.setOnce(key, (Double) obj);
        } else if (obj instanceof String) {
            Logger.error("obj instanceof String");
            identify.setOnce(key, (String) obj);
        } else if (obj instanceof Date) {
            Logger.error("obj instanceof Date");
            identify.setOnce(key, (String) obj);
        }
    }

    /**
     * Fills one Revenue from productId, quantity and price, in whatever order the keys arrive.
     * Missing keys leave the Revenue defaults and unknown keys are ignored. Price passes through
     * getRoundedDouble before being set.
     */
    private void trackRevenue(JSONObject properties) {
        if (properties == null) {
            return;
        }

        Revenue revenue = new Revenue();
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {

            String key = keys.next();

            switch (key) {
                case "productId":
                    revenue.setProductId(JsonUtils.getString(properties, key));
                    break;
                case "quantity":
                    revenue.setQuantity(JsonUtils.getInt(properties, key));
                    break;
                case "price":
                    revenue.setPrice(JsonUtils.getRoundedDouble(properties, key));
                    break;
            }
        }

        amplitudeClient.revenue(revenue);
    }

    public String getDeviceId() {
        return amplitudeClient.getStore().getDeviceId();
    }

    /**
     * Picks the product API key when AppUtils.isNotPsnAccount() returns false and the dev key
     * otherwise, then builds the client; calling it again replaces the client.
     */
    public void init(Application application) {
        Context context = application.getApplicationContext();

        String key = !AppUtils.isNotPsnAccount() ?
                context.getResources().getString(R.string.amplitude_product_api_key) :
                context.getResources().getString(R.string.amplitude_dev_api_key);

        amplitudeClient = AmplitudeKt.Amplitude(key,context,AnalyticsHelper::configure);
    }

    /**
     * Asks the client to send its queued events now.
     */
    public void flush() {
        amplitudeClient.flush();
    }

    //{"attribute":{"properties":{"userId":4510}}}
    public void processJsonEvent(JSONObject infoJson) throws JSONException {
        // Each of the three sections is optional and handled independently, in the order
        // attribute, logCustomEvent, revenue; a JSONException thrown while handling one stops the
        // later ones.
        if(infoJson == null) return;

        JSONObject attribute = JsonUtils.getJsonObject(infoJson, "attribute");
        JSONObject logCustomEvent = JsonUtils.getJsonObject(infoJson, "logCustomEvent");
        JSONObject revenue = JsonUtils.getJsonObject(infoJson, "revenue");

        if (attribute != null) {
            JSONObject properties = JsonUtils.getJsonObject(attribute, "properties");

            // The user id is set before applyUserProperties so the identify call that follows is
            // sent for that user; a null or empty id leaves the current user id unchanged.
            String id = JsonUtils.getString(properties, "external_id");
            if (!DeviceUtils.isNullOrEmpty(id)) {

                amplitudeClient.setUserId(id);

            }

            applyUserProperties(properties);
        }

        if (logCustomEvent != null) {
            String eventName = JsonUtils.getString(logCustomEvent, "eventName");
            JSONObject properties = JsonUtils.getJsonObject(logCustomEvent, "properties");

            // pref 에서 값을 가져와 이벤트에 webFront 추가.
            properties = withWebFront(properties);

            logEvent(eventName, properties);
        }

        if (revenue != null) {
            JSONObject properties = JsonUtils.getJsonObject(revenue, "properties");

            trackRevenue(properties);
        }

        Logger.error("json : " + infoJson);
    }
}
