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

import q2.a_2;

import r2.d_2;
import r2.i_2;

/**
 * Singleton that turns web JSON commands into Amplitude calls. init must run first, because
 * amplitudeClient stays null until then.
 */
public class AnalyticsHelper {
    private a_2 amplitudeClient;
    private AnalyticsHelper() {

    }

    /**
     * Adds webFront to the given object and returns that same object. A null input gives a new
     * object holding only webFront.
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

    private static class AnalyticsHolder {
        private static final AnalyticsHelper INSTANCE = new AnalyticsHelper();
    }

    /**
     * Configuration callback handed to the client factory in init.
     */
    private static Unit configure(k2.c_2 amplitude) {
        amplitude.E(true);
        amplitude.F(true);
        return Unit.INSTANCE;
    }

    /**
     * Picks a setter by the value's runtime type. Values of any other type, such as JSONArray or
     * JSONObject.NULL, are skipped without a call.
     */
    private void applyUserProperty(d_2 identify, String key, Object obj) {
        if (obj instanceof Boolean) {
            Logger.error("obj instanceof Boolean");
            identify.m(key, (Boolean)obj);
        } else if (obj instanceof Integer) {
            Logger.error("obj instanceof Integer");
            identify.i(key, (Integer) obj);
        } else if (obj instanceof Long) {
            Logger.error("obj instanceof Long");
            identify.j(key, (Long) obj);
        } else if (obj instanceof Float) {
            Logger.error("obj instanceof Float");
            identify.h(key, (Float) obj);
        } else if (obj instanceof Double) {
            Logger.error("obj instanceof Double");
            identify.g(key, (Double) obj);
        } else if (obj instanceof String) {
            Logger.error("obj instanceof String");
            identify.l(key, (String) obj);
        } else if (obj instanceof Date) {
            Logger.error("obj instanceof Date");
            identify.l(key, (String) obj);
        }
    }

    /**
     * A nested object lists operations for its parent key, e.g. {"visits":{"increment":1}}.
     * "unset" holds an array of keys to clear. "external_id" is skipped here because
     * processJsonEvent applies it. Every other key is set directly.
     */
    private void applyUserProperties(JSONObject properties) throws JSONException {

        if (properties == null) {
            return;
        }

        // All operations collect into this one object, which is sent once after the loop.
        d_2 identify = new d_2();

        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {

            String key = keys.next();
            Object obj = properties.get(key);

            if (obj instanceof JSONObject) {

                JSONObject childProperties = JsonUtils.getJsonObject(properties, key);

                Iterator<String> childKeys = childProperties.keys();
                while (childKeys.hasNext()) {

                    String childKey = childKeys.next();

                    // Unknown operation names are ignored. Several operations under one key are
                    // all added, in iteration order.
                    switch (childKey) {

                        case "setOnce": {
                            applySetOnceProperty(identify, key, childProperties.get(childKey));
                            break;
                        }

                        case "increment": {
                            identify.a(key, JsonUtils.getInt(childProperties, childKey));
                            break;
                        }

                        case "preInsert": {
                            JSONArray array = JsonUtils.getJsonArray(childProperties, childKey);
                            if(array != null) {
                                List list = JsonUtils.toList(array);
                                identify.e(key, list);
                            }
                            break;
                        }

                        case "postInsert": {
                            JSONArray array = JsonUtils.getJsonArray(childProperties, childKey);
                            if(array != null) {
                                List list = JsonUtils.toList(array);
                                identify.d(key, list);
                            }
                            break;
                        }

                        case "prependArray": {
                            JSONArray array = JsonUtils.getJsonArray(childProperties, childKey);
                            if(array != null) {
                                List list = JsonUtils.toList(array);
                                identify.f(key, list);
                            }
                            break;
                        }

                        case "appendArray": {
                            JSONArray array = JsonUtils.getJsonArray(childProperties, childKey);
                            if(array != null) {
                                List list = JsonUtils.toList(array);
                                identify.b(key, list);
                            }
                            break;
                        }

                        case "setArray": {
                            JSONArray array = JsonUtils.getJsonArray(childProperties, childKey);
                            if(array != null) {
                                // Unlike the other array operations, setArray passes the JSONArray
                                // itself, not a converted List.
                                identify.k(key, array);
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
                        identify.u(array.getString(i));
                        Logger.error("unset : " + array.getString(i));
                    }
                }

            } else {
                applyUserProperty(identify, key, obj);
            }
        }

        // Sent even when no operation was collected.
        amplitudeClient.p(identify);
    }

    /**
     * With null properties the event is logged bare. Through processJsonEvent, properties are
     * never null because withWebFront fills them first.
     */
    private void logEvent(String eventName, JSONObject properties) {

        if (properties == null) {
            amplitudeClient.D(eventName);
        } else {

            Map<String, Object> map = JsonUtils.toMap(properties);
            amplitudeClient.E(eventName, map);
        }
    }

    /**
     * Same type dispatch as applyUserProperty, but through the set-once setters.
     */
    private void applySetOnceProperty(d_2 identify, String key, Object obj) {
        if (obj instanceof Boolean) {
            Logger.error("obj instanceof Boolean");
            identify.s(key, (Boolean)obj);
        } else if (obj instanceof Integer) {
            Logger.error("obj instanceof Integer");
            identify.p(key, (Integer) obj);
        } else if (obj instanceof Long) {
            Logger.error("obj instanceof Long");
            identify.q(key, (Long) obj);
        } else if (obj instanceof Float) {
            Logger.error("obj instanceof Float");
            identify.o(key, (Float) obj);
        } else if (obj instanceof Double) {
            Logger.error("obj instanceof Double");
            identify.n(key, (Double) obj);
        } else if (obj instanceof String) {
            Logger.error("obj instanceof String");
            identify.r(key, (String) obj);
        } else if (obj instanceof Date) {
            Logger.error("obj instanceof Date");
            identify.r(key, (String) obj);
        }
    }

    /**
     * Only productId, quantity and price are read, and other keys are ignored. The revenue is sent
     * even if none of them is present.
     */
    private void trackRevenue(JSONObject properties) {
        if (properties == null) {
            return;
        }

        i_2 revenue = new i_2();
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {

            String key = keys.next();

            switch (key) {
                case "productId":
                    revenue.c(JsonUtils.getString(properties, key));
                    break;
                case "quantity":
                    revenue.d(JsonUtils.getInt(properties, key));
                    break;
                case "price":
                    revenue.b(JsonUtils.getRoundedDouble(properties, key));
                    break;
            }
        }

        amplitudeClient.v(revenue);
    }

    public String getDeviceId() {
        return amplitudeClient.n().b();
    }

    public void init(Application application) {
        Context context = application.getApplicationContext();

        // isNotPsnAccount true selects the dev key; false selects the product key.
        String key = !AppUtils.isNotPsnAccount() ?
                context.getResources().getString(R.string.amplitude_product_api_key) :
                context.getResources().getString(R.string.amplitude_dev_api_key);

        amplitudeClient = k2.b_2.a(key,context,AnalyticsHelper::configure);
    }

    public void flush() {
        amplitudeClient.u();
    }

    //{"attribute":{"properties":{"userId":4510}}}
    public void processJsonEvent(JSONObject infoJson) throws JSONException {
        // The three sections are independent and each optional. They run in the order attribute,
        // event, revenue. A JSONException from an earlier section stops the later ones.
        if(infoJson == null) return;

        JSONObject attribute = JsonUtils.getJsonObject(infoJson, "attribute");
        JSONObject logCustomEvent = JsonUtils.getJsonObject(infoJson, "logCustomEvent");
        JSONObject revenue = JsonUtils.getJsonObject(infoJson, "revenue");

        if (attribute != null) {
            JSONObject properties = JsonUtils.getJsonObject(attribute, "properties");

            String id = JsonUtils.getString(properties, "external_id");
            if (!DeviceUtils.isNullOrEmpty(id)) {

                // external_id is applied before the user properties from the same call.
                amplitudeClient.C(id);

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
