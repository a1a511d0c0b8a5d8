/*
 * Forwards user identity and analytics events to the Airbridge SDK, with one shared instance per
 * process. init configures the SDK from string resources, choosing the dev or product app name and
 * key through AppUtils.isNotPsnAccount, and registers the analytics device id as an alias. track
 * takes a JSON message with an optional attribute part and an optional trackEvent part.
 * attribute.properties sets the user id, email, phone, aliases and typed attributes.
 * trackEvent.properties becomes an Event with a category, action, label, value, custom attributes
 * and semantic attributes. Logout, push token registration and deep link handling pass straight to
 * the SDK.
 */
package app.core;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import co.ab180.airbridge.Airbridge;
import co.ab180.airbridge.AirbridgeCallback;
import co.ab180.airbridge.AirbridgeConfig;
import co.ab180.airbridge.AirbridgeUser;
import co.ab180.airbridge.event.Event;
import co.ab180.airbridge.event.StandardEventCategory;

import com.zenvotix.rawady.zenvotix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DeviceUtils;
import app.util.Logger;

public class AirbridgeTracker {
    private static class TrackerHolder {
        private static final AirbridgeTracker instance = new AirbridgeTracker();
    }
    private AirbridgeTracker() {
    }

    @SneakyThrows
    private JSONObject withWebFront(JSONObject json) {
        if (json == null) json = new JSONObject();
        json.put("webFront", PrefStore.getInstance().getLocaleCountry());
        return json;
    }

    public static AirbridgeTracker getInstance() {
        return TrackerHolder.instance;
    }

    /**
     * Routes each property: email and phone go to their setters, alias is read as a nested
     * key-value object, userId is skipped because track sets it, and every other key becomes a
     * typed attribute.
     */
    private void setUserProps(JSONObject json) throws JSONException {
        AirbridgeUser user = Airbridge.getCurrentUser();
        Iterator<String> keys = json.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            // Read before the switch so the default branch passes the raw JSON type to
            // setUserAttribute.
            Object obj = json.get(key);
            switch (key) {
                case "email":
                    user.setEmail(JsonUtils.getString(json, key));
                    break;
                case "phone":
                    user.setPhone(JsonUtils.getString(json, key));
                    break;
                case "userId":
                    break;
                case "alias":
                    JSONObject alias = JsonUtils.getJsonObject(json, key);
                    if (alias != null) {
                        Iterator<String> keys2 = alias.keys();
                        while (keys2.hasNext()) {
                            String key2 = keys2.next();
                            // Each nested pair becomes one alias; for example, {"alias": {"k":
                            // "v"}} sets alias k to v.
                            user.setAlias(key2, JsonUtils.getString(alias, key2));
                        }
                    }
                    break;
                default :
                    setUserAttribute(user, key, obj);
                    break;
            }
        }
    }

    /**
     * Turns a JSON array of product objects into a list of maps stored under "products". Only six
     * keys are kept, each with a fixed type: productID, name and currency as strings, price as a
     * rounded double narrowed to float, and quantity and position as int. Unknown keys are
     * dropped, and an empty array still stores an empty list.
     */
    private void addProducts(Map<String, Object> map, JSONArray pds) throws JSONException {
        if (pds == null) return;
        List<Map<String, Object>> products = new ArrayList<>();
        for (int i = 0, il = pds.length(); i < il; ++i) {
            Map<String, Object> product = new HashMap<>();
            JSONObject p = pds.getJSONObject(i);
            Iterator<String> keys = p.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                switch (key) {
                    case "productID":
                    case "name":
                    case "currency":
                        product.put(key, JsonUtils.getString(p, key));
                        break;
                    case "price":
                        product.put(key, (float) JsonUtils.getRoundedDouble(p, key));
                        break;
                    case "quantity":
                    case "position":
                        product.put(key, JsonUtils.getInt(p, key));
                        break;
                }
            }
            // An object with no known keys still adds an empty map, so list positions match the
            // input array.
            products.add(product);
        }
        map.put("products", products);
    }

    /**
     * Only Boolean, Integer, Long, Float and String values are set. Any other type, such as
     * Double, a nested object or an array, is skipped without a message. org.json parses decimals
     * such as 1.5 as Double, so those values fall into the skipped group.
     */
    private void setUserAttribute(AirbridgeUser user, String key, Object obj) {
        if (obj instanceof Boolean) {
            Logger.error("obj instanceof Boolean");
            user.setAttribute(key, ((Boolean) obj).booleanValue());
        } else if (obj instanceof Integer) {
            Logger.error("obj instanceof Integer");
            user.setAttribute(key, ((Integer) obj).intValue());
        } else if (obj instanceof Long) {
            Logger.error("obj instanceof Long");
            user.setAttribute(key, ((Long) obj).longValue());
        } else if (obj instanceof Float) {
            Logger.error("obj instanceof Float");
            user.setAttribute(key, ((Float) obj).floatValue());
        } else if (obj instanceof String) {
            Logger.error("obj instanceof String");
            user.setAttribute(key, (String) obj);
        }
    }

    /**
     * Applies the same type filter as setUserAttribute and collects the values into one map, which
     * becomes the event's custom attributes.
     */
    @SneakyThrows
    private void setCustomAttrs(Event event, JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            Object obj = json.get(key);
            if (obj instanceof Boolean) {
                Logger.error("Event obj instanceof Boolean");
                map.put(key, ((Boolean) obj).booleanValue());
            } else if (obj instanceof Integer) {
                Logger.error("Event obj instanceof Integer");
                map.put(key, ((Integer) obj).intValue());
            } else if (obj instanceof Long) {
                Logger.error("Event obj instanceof Long");
                map.put(key, ((Long) obj).longValue());
            } else if (obj instanceof Float) {
                Logger.error("Event obj instanceof Float");
                map.put(key, ((Float) obj).floatValue());
            } else if (obj instanceof String) {
                Logger.error("Event obj instanceof String");
                map.put(key, obj);
            }
        }
        event.setCustomAttributes(map);
    }

    /**
     * Any key whose value is an array is treated as the product list, whatever its name. If
     * several arrays are present, the last one iterated wins, because each addProducts call
     * overwrites "products". Other keys are kept only if they appear in the switch, each with a
     * fixed type.
     */
    @SneakyThrows
    private void setSemanticAttrs(Event event, JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            if (json.get(key) instanceof JSONArray) {
                addProducts(map, JsonUtils.getJsonArray(json, key));
            } else {
                switch (key) {
                    case "transactionID":
                    case "cartID":
                    case "query":
                    case "transactionPairedEventTimestamp":
                    case "currency":
                    case "productListID":
                        map.put(key, JsonUtils.getString(json, key));
                        break;
                    case "totalValue":
                        map.put(key, (float) JsonUtils.getRoundedDouble(json, key));
                        break;
                    case "totalQuantity":
                        map.put(key, JsonUtils.getInt(json, key));
                        break;
                    case "inAppPurchased":
                        map.put(key, JsonUtils.getBoolean(json, key));
                        break;
                }
            }
        }

        event.setSemanticAttributes(map);
    }

    /**
     * Builds one event. The category defaults to "default", and the action and label are set only
     * when they are non-empty.
     */
    private void trackEventFromJson(JSONObject json) {
        if (json == null) return;

        String cate = JsonUtils.getString(json,"cate", "default");
        Event event = new Event(cate);

        String action = JsonUtils.getString(json, "action");
        if (!DeviceUtils.isNullOrEmpty(action)) event.setAction(action);

        String label = JsonUtils.getString(json,"label");
        if (!DeviceUtils.isNullOrEmpty(label)) event.setLabel(label);

        float value = (float) JsonUtils.getRoundedDouble(json,"value");
        // Zero or negative values are left unset, so an event never reports a value of 0.
        if (value > 0) event.setValue(value);

        // Custom attributes are always set, because withWebFront supplies an object even when the
        // message has none.
        setCustomAttrs(event, withWebFront(JsonUtils.getJsonObject(json,"customAttributes")));

        JSONObject semanticAttrs = JsonUtils.getJsonObject(json,"semanticAttributes");
        if (semanticAttrs != null) setSemanticAttrs(event, semanticAttrs);

        Airbridge.trackEvent(event);
    }

    /**
     * Chooses dev or product credentials with the same AppUtils.isNotPsnAccount test that
     * AdManager uses for its ad config, then initializes the SDK.
     */
    public void init(Application application) {
        boolean checkTest = AppUtils.isNotPsnAccount();

        Resources resources = application.getApplicationContext().getResources();

        String appName = resources.getString(
                checkTest ? R.string.airbridge_dev_app_name : R.string.airbridge_product_app_name);

        String appToken = resources.getString(
                checkTest ? R.string.airbridge_dev_api_key : R.string.airbridge_product_api_key);

        // User info hashing is disabled in this config.
        AirbridgeConfig config = new AirbridgeConfig.Builder(appName, appToken)
                .setFacebookDeferredAppLinkEnabled(true)
                .setUserInfoHashEnabled(false)
                .build();

        Airbridge.init(application, config);

        // Register the analytics device id as an alias
        String deviceId = AnalyticsHelper.getInstance().getDeviceId();
        Logger.error("AirbridgeHelper getDeviceId : " + deviceId);
        // The alias is set only when the analytics helper already has a device id.
        if (!DeviceUtils.isNullOrEmpty(deviceId)) Airbridge.getCurrentUser().setAlias("amplitude_device_id", deviceId);
    }

    /**
     * The sign-out event is tracked before the user is expired, so it is sent while the signed-in
     * user is still current.
     */
    public void logout() {
        Airbridge.trackEvent(StandardEventCategory.SIGN_OUT);
        Airbridge.expireUser();
    }

    public void registerPushToken(String token) {
        Airbridge.registerPushToken(token);
    }

    public void handleDeeplink(Intent intent) {
        // The callbacks run later; a resolved deep link is handed to AppUtils.handleSchemeUri.
        Airbridge.getDeeplink(intent, new AirbridgeCallback<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                // Process deeplink data
                AppUtils.handleSchemeUri(uri);
                Logger.error("setDeeplink Process deeplink data : " + uri.toString());
            }

            @Override
            public void onComplete() {
                // After process deeplink data
                Logger.error("setDeeplink After process deeplink data");
            }

            @Override
            public void onFailure(Throwable throwable) {
                Logger.error("setDeeplink Error : " + throwable);
            }
        });
    }

    /**
     * Example input: {"attribute": {"properties": {"userId": "42", "phone": "p"}}, "trackEvent":
     * {"properties": {"cate": "buy"}}}. The user id is set before setUserProps runs, so the later
     * attributes apply to that user. Both parts are optional.
     */
    public void track(JSONObject json) throws JSONException {
        if (json == null) return;
        JSONObject attribute = JsonUtils.getJsonObject(json,"attribute");
        JSONObject trackEvent = JsonUtils.getJsonObject(json,"trackEvent");

        // Set UserField as DeviceAlias
        if (attribute != null) {
            JSONObject properties = JsonUtils.getJsonObject(attribute,"properties");

            if (properties != null) {
                String userId = JsonUtils.getString(properties,"userId");
                if (!DeviceUtils.isNullOrEmpty(userId)) {
                    Airbridge.getCurrentUser().setId(userId);

                    // The device id in the message only triggers this step; the alias value comes
                    // from AnalyticsHelper, not from the message.
                    String deviceId = JsonUtils.getString(attribute, "amplitude_device_id");
                    if (!DeviceUtils.isNullOrEmpty(deviceId)) {
                        String newDeviceId = AnalyticsHelper.getInstance().getDeviceId();
                        Logger.error("setEvent getDeviceId : " + newDeviceId);
                        if (!DeviceUtils.isNullOrEmpty(newDeviceId)) Airbridge.getCurrentUser().setAlias("amplitude_device_id", newDeviceId);
                    }
                }
                // Runs even when userId is empty, so the other properties still apply to the
                // current user.
                setUserProps(properties);
            }
        }

        if (trackEvent != null) {
            trackEventFromJson(JsonUtils.getJsonObject(trackEvent, "properties"));
        }

        Logger.error("json : " + json);
    }

    /**
     * Returns true when the push data carries the uninstall-tracking key; the value itself is not
     * checked.
     */
    public boolean isUninstallTracking(Map<String, String> data) {
        return data.containsKey("airbridge-uninstall-tracking");
    }
}
