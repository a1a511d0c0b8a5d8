/*
 * Forwards analytics commands from JSON payloads to the Braze SDK through one lazily created
 * instance. initialize must run first: it stores the application context that every later
 * Braze.getInstance call uses, configures the SDK, registers its lifecycle listener and looks up
 * the advertising ID on a background thread. track splits one payload into up to three independent
 * sections. "attribute" switches the user and applies profile fields, "logCustomEvent" logs a
 * named event with a webFront property added, and "revenue" logs a purchase. Private helpers turn
 * each JSON shape into the matching BrazeUser or Braze call.
 */
package app.core;

import android.app.Application;
import android.content.Context;

import app.util.DeviceUtils;
import app.util.Logger;

import com.braze.Braze;
import com.braze.BrazeActivityLifecycleCallbackListener;
import com.braze.BrazeUser;
import com.braze.configuration.BrazeConfig;
import com.braze.enums.Gender;
import com.braze.enums.Month;
import com.braze.enums.NotificationSubscriptionType;
import com.braze.models.outgoing.BrazeProperties;
import com.braze.support.BrazeLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zenvotix.rawady.zenvotix.R;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrazeBridge {
    /**
     * Set only by initialize and read by every Braze.getInstance call, so setPushToken or track
     * called before initialize hands the SDK a null context.
     */
    private Context appContext;

    private BrazeBridge() {
    }

    /**
     * Holder idiom: the JVM initializes BrazeHolder, and so builds the single instance, on the
     * first getInstance call, and class initialization guarantees this happens once even across
     * threads.
     */
    private static class BrazeHolder {
        private static final BrazeBridge instance = new BrazeBridge();
    }

    public static BrazeBridge getInstance() {
        return BrazeHolder.instance;
    }

    /**
     * There is no neutral result here: false maps to UNSUBSCRIBED, not to a "no choice made"
     * state.
     */
    private NotificationSubscriptionType toSubscriptionType(boolean optedIn) {
        return optedIn ? NotificationSubscriptionType.OPTED_IN : NotificationSubscriptionType.UNSUBSCRIBED;
    }

    /**
     * Mutates and returns the given object, or a new one when it is null, so every event from
     * track carries webFront; a webFront key the caller already set is overwritten.
     */
    private JSONObject attachWebFront(JSONObject props) throws JSONException {
        if (props == null) {
            props = new JSONObject();
        }
        PrefStore store = PrefStore.getInstance();
        props.put("webFront", store.getLocaleCountry());
        return props;
    }

    /**
     * Runs on the thread started by initialize, because the advertising ID lookup blocks. Any
     * failure is logged and swallowed so the thread ends quietly and Braze simply gets no ID.
     */
    private void setAdvertisingId() {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
            Logger.error("AdvertisingIdClient.Info : " + adInfo.toString());
            Braze.getInstance(appContext).setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
        } catch (Exception e) {
            Logger.error("Braze setGoogleAdvertisingId : " + e.getMessage());
        }
    }

    /**
     * Walks every top-level key. An object value is a map of operations on the custom attribute
     * named by the key, except "notification", whose email and push booleans set subscription
     * types. A plain value is either a standard profile field, the "unset" list, or a typed custom
     * attribute. Example: {"tags":{"addArray":["a","b"]}} adds "a" and then "b" to the tags array.
     */
    private void applyUserAttributes(JSONObject userData) throws JSONException {
        if (userData == null) {
            return;
        }
        BrazeUser brazeUser = Braze.getInstance(appContext).getCurrentUser();
        // Without a current user nothing is applied and the whole map is ignored.
        if (brazeUser == null) {
            return;
        }
        Iterator<?> keys = userData.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object obj = userData.get(key);

            if (obj instanceof JSONObject) {
                JSONObject data = JsonUtils.getJsonObject(userData, key);
                Iterator<?> subKeys = data.keys();
                while (subKeys.hasNext()) {
                    String subKey = (String) subKeys.next();
                    // The check sits inside the sub-key loop; continue keeps a "notification" map
                    // out of the operation switch, so it never becomes a custom attribute, and
                    // sub-keys other than email and push are ignored.
                    if ("notification".equals(key)) {
                        if ("email".equals(subKey)) {
                            boolean isEmail = JsonUtils.getBoolean(data, subKey);
                            brazeUser.setEmailNotificationSubscriptionType(toSubscriptionType(isEmail));
                        } else if ("push".equals(subKey)) {
                            boolean isPush = JsonUtils.getBoolean(data, subKey);
                            brazeUser.setPushNotificationSubscriptionType(toSubscriptionType(isPush));
                        }
                        continue;
                    }
                    // Each sub-key is applied on its own, so one map may, for example, both
                    // increment and set; unknown sub-keys fall to default and do nothing.
                    switch (subKey) {
                        case "increment": {
                            int iVal = JsonUtils.getInt(data, subKey);
                            brazeUser.incrementCustomUserAttribute(key, iVal);
                            break;
                        }
                        case "setArray": {
                            JSONArray array = JsonUtils.getJsonArray(data, subKey);
                            if (array != null) {
                                int length = array.length();
                                String[] arrayStr = new String[length];
                                for (int i = 0; i < length; i++) {
                                    String val = array.getString(i);
                                    arrayStr[i] = val;
                                }
                                // The whole array replaces the attribute in one call, unlike
                                // addArray and removeArray below, which make one SDK call per
                                // element.
                                brazeUser.setCustomAttributeArray(key, arrayStr);
                            }
                            break;
                        }
                        case "addArray": {
                            JSONArray array = JsonUtils.getJsonArray(data, subKey);
                            if (array != null) {
                                int length = array.length();
                                for (int i = 0; i < length; i++) {
                                    String val = array.getString(i);
                                    brazeUser.addToCustomAttributeArray(key, val);
                                }
                            }
                            break;
                        }
                        case "removeArray": {
                            JSONArray array = JsonUtils.getJsonArray(data, subKey);
                            if (array != null) {
                                int length = array.length();
                                for (int i = 0; i < length; i++) {
                                    String val = array.getString(i);
                                    brazeUser.removeFromCustomAttributeArray(key, val);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            } else {
                switch (key) {
                    // track has already passed this value to changeUser before this method runs,
                    // so it is skipped here rather than stored as a custom attribute.
                    case "external_id":
                        break;
                    // The value is a list of attribute names, each removed from the profile.
                    case "unset": {
                        JSONArray array = JsonUtils.getJsonArray(userData, key);
                        if (array != null) {
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                String val = array.getString(i);
                                brazeUser.unsetCustomUserAttribute(val);
                            }
                        }
                        break;
                    }
                    case "phone": {
                        String phone = JsonUtils.getString(userData, key);
                        brazeUser.setPhoneNumber(phone);
                        break;
                    }
                    case "gender": {
                        String gender = JsonUtils.getString(userData, key);
                        applyGender(brazeUser, gender);
                        break;
                    }
                    case "first_name": {
                        String firstName = JsonUtils.getString(userData, key);
                        brazeUser.setFirstName(firstName);
                        break;
                    }
                    case "email": {
                        String email = JsonUtils.getString(userData, key);
                        brazeUser.setEmail(email);
                        break;
                    }
                    case "dob": {
                        String dateOfBirthStr = JsonUtils.getString(userData, key);
                        applyDateOfBirth(brazeUser, dateOfBirthStr);
                        break;
                    }
                    default:
                        // Any other plain key becomes a custom attribute whose SDK overload is
                        // chosen from the runtime type of the JSON value.
                        setCustomAttribute(brazeUser, key, obj);
                        break;
                }
            }
        }
    }

    /**
     * Picks the setCustomUserAttribute overload from the boxed type of the value. A value read
     * from JSON text as 3 is an Integer and uses the int overload, while 3.5 is a Double; types
     * matched by no branch, such as JSONArray or JSONObject.NULL, are ignored.
     */
    private void setCustomAttribute(final BrazeUser brazeUser, String key, Object obj) {
        if (obj instanceof Boolean) {
            Logger.error("obj instanceof Boolean");
            boolean val = (Boolean) obj;
            brazeUser.setCustomUserAttribute(key, val);
        } else if (obj instanceof Integer) {
            Logger.error("obj instanceof Integer");
            int iVal = (Integer) obj;
            brazeUser.setCustomUserAttribute(key, iVal);
        } else if (obj instanceof Long) {
            Logger.error("obj instanceof Long");
            long lVal = (Long) obj;
            brazeUser.setCustomUserAttribute(key, lVal);
        } else if (obj instanceof Float) {
            Logger.error("obj instanceof Float");
            float fVal = (Float) obj;
            brazeUser.setCustomUserAttribute(key, fVal);
        } else if (obj instanceof Double) {
            Logger.error("obj instanceof Double");
            double dVal = (Double) obj;
            brazeUser.setCustomUserAttribute(key, dVal);
        } else if (obj instanceof Date) {
            Logger.error("obj instanceof Date");
            String sVal = (String) obj;
            brazeUser.setCustomUserAttribute(key, sVal);
        } else if (obj instanceof String) {
            Logger.error("obj instanceof String " + key + ", " + obj);
            String sVal = (String) obj;
            brazeUser.setCustomUserAttribute(key, sVal);
        } else if (obj instanceof String[]) {
            Logger.error("obj instanceof String[]");
            String[] sVal = (String[]) obj;
            brazeUser.setCustomAttributeArray(key, sVal);
        }
    }

    /**
     * Splits on hyphens, expecting year-month-day, and fills missing parts with month index 0 and
     * day 1. Example: "1990-07" gives year 1990, Month.getMonth(6) and day 1, while "1990" gives
     * 1990 with month index 0 and day 1. A non-numeric part throws NumberFormatException, which is
     * not caught here.
     */
    private void applyDateOfBirth(BrazeUser brazeUser, String dateOfBirthStr) {
        if (DeviceUtils.isNullOrEmpty(dateOfBirthStr)) {
            return;
        }
        Month month = Month.getMonth(0);
        int year = 1;
        int day = 1;
        String[] arr = dateOfBirthStr.split("-");
        if (arr.length > 1) {
            year = Integer.parseInt(arr[0]);
            // Input months count from 1 but Month.getMonth takes an index from 0, hence the minus
            // one.
            month = Month.getMonth(Integer.parseInt(arr[1]) - 1);
            if (arr.length > 2) day = Integer.parseInt(arr[2]);
        } else {
            year = Integer.parseInt(arr[0]);
        }
        brazeUser.setDateOfBirth(year, month, day);
    }

    /**
     * Only exactly "M" or "F" changes the gender; any other value, including null or lowercase,
     * leaves it as it was.
     */
    private void applyGender(BrazeUser brazeUser, String gender) {
        if ("M".equals(gender)) {
            brazeUser.setGender(Gender.MALE);
        } else if ("F".equals(gender)) {
            brazeUser.setGender(Gender.FEMALE);
        }
    }

    /**
     * When called from track, eventProps is never null because attachWebFront always returns an
     * object, so that path always takes the second branch.
     */
    private void logCustomEvent(String eventName, JSONObject eventProps) throws JSONException {
        if (eventProps == null) {
            Braze.getInstance(appContext).logCustomEvent(eventName);
        } else {
            BrazeProperties properties = new BrazeProperties(eventProps);
            Braze.getInstance(appContext).logCustomEvent(eventName, properties);
        }
    }

    /**
     * price passes through getRoundedDouble and then BigDecimal.valueOf, which uses the double's
     * shortest decimal string, so 9.99 arrives as exactly 9.99 rather than its binary expansion.
     * An optional nested "purchase" object becomes the purchase properties.
     */
    private void logPurchaseEvent(JSONObject revenue) throws JSONException {
        if (revenue == null) {
            return;
        }
        String productId = JsonUtils.getString(revenue, "productId");
        String currencyCode = JsonUtils.getString(revenue, "currencyCode");
        double price = JsonUtils.getRoundedDouble(revenue, "price");
        int quantity = JsonUtils.getInt(revenue, "quantity");
        JSONObject purchaseProps = JsonUtils.getJsonObject(revenue, "purchase");
        if (purchaseProps == null) {
            Braze.getInstance(appContext).logPurchase(productId, currencyCode, BigDecimal.valueOf(price), quantity);
        } else {
            BrazeProperties properties = new BrazeProperties(purchaseProps);
            Braze.getInstance(appContext).logPurchase(productId, currencyCode, BigDecimal.valueOf(price), quantity, properties);
        }
    }

    /**
     * Must run before setPushToken and track, since it sets appContext that they depend on.
     */
    public void initialize(Application application) {
        appContext = application.getApplicationContext();
        // A level above every android.util.Log priority, so the SDK's own log output is
        // suppressed.
        BrazeLogger.setLogLevel(Integer.MAX_VALUE);
        boolean development = AppUtils.isNotPsnAccount();
        // AppUtils.isNotPsnAccount() returning true selects the development key resource;
        // otherwise the production key is used.
        String api_key = appContext.getResources().getString(development ? R.string.braze_dev_api_key : R.string.braze_product_api_key);
        String custom_endpoint = appContext.getResources().getString(R.string.braze_endpoint);

        // Session timeout is 60 seconds and data is flushed every 10 seconds on a great
        // connection; the accent color is ARGB with a fully opaque alpha byte.
        BrazeConfig brazeConfig = new BrazeConfig.Builder()
                .setApiKey(api_key)
                .setCustomEndpoint(custom_endpoint)
                .setIsFirebaseCloudMessagingRegistrationEnabled(true)
                .setFirebaseCloudMessagingSenderIdKey(appContext.getResources().getString(R.string.firebase_cloud_messaging_id))
                .setIsLocationCollectionEnabled(true)
                .setSessionTimeout(60)
                .setHandlePushDeepLinksAutomatically(true)
                .setGreatNetworkDataFlushInterval(10)
                .setSmallNotificationIcon("@mipmap/ic_push")
                .setDefaultNotificationAccentColor(0xFF66ccff)
                .build();
        Braze.configure(appContext, brazeConfig);
        // Lets the SDK open and close sessions as activities start and stop, without calls in each
        // activity.
        application.registerActivityLifecycleCallbacks(new BrazeActivityLifecycleCallbackListener());

        // initialize returns without waiting, so events logged right after startup may be sent
        // before the advertising ID is set.
        new Thread(this::setAdvertisingId).start();
    }

    public void setPushToken(String token) {
        Braze.getInstance(appContext).setRegisteredPushToken(token);
    }

    /**
     * Sections run in a fixed order: attribute, then event, then revenue. Example:
     * {"attribute":{"properties":{"external_id":"u1","first_name":"A"}},"logCustomEvent":{"eventName":"open"}}
     * switches to user u1, sets the first name, then logs "open" with only webFront as its
     * property.
     */
    public void track(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        JSONObject attribute = JsonUtils.getJsonObject(json, "attribute");
        JSONObject eventJson = JsonUtils.getJsonObject(json, "logCustomEvent");
        JSONObject revenue = JsonUtils.getJsonObject(json, "revenue");
        if (attribute != null) {
            JSONObject userData = JsonUtils.getJsonObject(attribute, "properties");
            String external_id = JsonUtils.getString(userData, "external_id");
            // changeUser must come before applyUserAttributes so the attributes land on the new
            // user's profile rather than the previous one.
            if (!DeviceUtils.isNullOrEmpty(external_id)) {
                Braze.getInstance(appContext).changeUser(external_id);
            }
            applyUserAttributes(userData);
        }
        if (eventJson != null) {

            String eventName = JsonUtils.getString(eventJson, "eventName");
            JSONObject props = JsonUtils.getJsonObject(eventJson, "properties");
            JSONObject eventProps = attachWebFront(props);
            logCustomEvent(eventName, eventProps);
        }
        if (revenue != null) {
            // The purchase fields sit under revenue.properties, not directly under revenue.
            JSONObject properties = JsonUtils.getJsonObject(revenue, "properties");
            logPurchaseEvent(properties);
        }
        Logger.error("json : " + json.toString());
    }
}
