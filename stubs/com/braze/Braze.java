// Stand-in for the Braze SDK's Braze (marketing and CRM service, not reachable here): keeps the
// configuration, users, custom events, purchases, push token and advertising id it is given in
// memory, where a test reads them.
package com.braze;

import android.content.Context;

import com.braze.configuration.BrazeConfig;
import com.braze.models.outgoing.BrazeProperties;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Braze {
    private static final Braze instance = new Braze();

    public static BrazeConfig config;

    /** Users by external id; the anonymous user has none. */
    public final Map<String, BrazeUser> users = new HashMap<>();
    public BrazeUser currentUser = new BrazeUser(null);
    public final List<CustomEvent> customEvents = new ArrayList<>();
    public final List<Purchase> purchases = new ArrayList<>();
    public String pushToken;
    public String googleAdvertisingId;
    public boolean limitAdTracking;
    /** Set by BrazeActivityLifecycleCallbackListener while an activity is started. */
    public boolean sessionOpen;

    public static final class CustomEvent {
        public final String name;
        public final BrazeProperties properties;

        CustomEvent(String name, BrazeProperties properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    public static final class Purchase {
        public final String productId;
        public final String currencyCode;
        public final BigDecimal price;
        public final int quantity;
        public final BrazeProperties properties;

        Purchase(String productId, String currencyCode, BigDecimal price, int quantity, BrazeProperties properties) {
            this.productId = productId;
            this.currencyCode = currencyCode;
            this.price = price;
            this.quantity = quantity;
            this.properties = properties;
        }
    }

    public static Braze getInstance(Context context) {
        return instance;
    }

    public static boolean configure(Context context, BrazeConfig brazeConfig) {
        config = brazeConfig;
        return true;
    }

    public BrazeUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Any id, null included, is accepted here and switches to a user kept under that key, unlike
     * Braze, which ignores a null or blank id and keeps the current user.
     */
    public void changeUser(String userId) {
        BrazeUser user = users.get(userId);
        if (user == null) {
            user = new BrazeUser(userId);
            users.put(userId, user);
        }
        currentUser = user;
    }

    public void setGoogleAdvertisingId(String id, boolean limitAdTrackingEnabled) {
        googleAdvertisingId = id;
        limitAdTracking = limitAdTrackingEnabled;
    }

    public void setRegisteredPushToken(String token) {
        pushToken = token;
    }

    public void logCustomEvent(String eventName) {
        customEvents.add(new CustomEvent(eventName, null));
    }

    public void logCustomEvent(String eventName, BrazeProperties properties) {
        customEvents.add(new CustomEvent(eventName, properties));
    }

    /**
     * Every purchase is recorded as given in this stub; Braze rejects one with a missing product
     * id or an unrecognised currency code.
     */
    public void logPurchase(String productId, String currencyCode, BigDecimal price, int quantity) {
        purchases.add(new Purchase(productId, currencyCode, price, quantity, null));
    }

    public void logPurchase(String productId, String currencyCode, BigDecimal price, int quantity, BrazeProperties properties) {
        purchases.add(new Purchase(productId, currencyCode, price, quantity, properties));
    }
}
