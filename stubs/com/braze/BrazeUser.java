// Stand-in for the Braze SDK's BrazeUser (a user profile on the marketing service, not reachable
// here): keeps the standard fields, subscriptions and custom attributes it is given in memory.
package com.braze;

import com.braze.enums.Gender;
import com.braze.enums.Month;
import com.braze.enums.NotificationSubscriptionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrazeUser {
    public final String userId;
    public String email;
    public String phoneNumber;
    public String firstName;
    public Gender gender;
    public int birthYear;
    public Month birthMonth;
    public int birthDay;
    public NotificationSubscriptionType emailSubscription;
    public NotificationSubscriptionType pushSubscription;
    /** Custom attributes: Boolean, Integer, Long, Float, Double, String or List of String. */
    public final Map<String, Object> customAttributes = new HashMap<>();

    BrazeUser(String userId) {
        this.userId = userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setDateOfBirth(int year, Month month, int day) {
        birthYear = year;
        birthMonth = month;
        birthDay = day;
    }

    public void setEmailNotificationSubscriptionType(NotificationSubscriptionType type) {
        emailSubscription = type;
    }

    public void setPushNotificationSubscriptionType(NotificationSubscriptionType type) {
        pushSubscription = type;
    }

    public void setCustomUserAttribute(String key, boolean value) {
        customAttributes.put(key, value);
    }

    public void setCustomUserAttribute(String key, int value) {
        customAttributes.put(key, value);
    }

    public void setCustomUserAttribute(String key, long value) {
        customAttributes.put(key, value);
    }

    public void setCustomUserAttribute(String key, float value) {
        customAttributes.put(key, value);
    }

    public void setCustomUserAttribute(String key, double value) {
        customAttributes.put(key, value);
    }

    /**
     * The key and value are kept whole in this stub, unlike Braze, which cuts custom attribute
     * keys and string values to 255 characters.
     */
    public void setCustomUserAttribute(String key, String value) {
        customAttributes.put(key, value);
    }

    public void incrementCustomUserAttribute(String key, int value) {
        Object old = customAttributes.get(key);
        customAttributes.put(key, (old instanceof Integer ? (Integer) old : 0) + value);
    }

    public void unsetCustomUserAttribute(String key) {
        customAttributes.remove(key);
    }

    public void setCustomAttributeArray(String key, String[] values) {
        customAttributes.put(key, new ArrayList<>(Arrays.asList(values)));
    }

    @SuppressWarnings("unchecked")
    public void addToCustomAttributeArray(String key, String value) {
        Object old = customAttributes.get(key);
        List<String> list = old instanceof List ? (List<String>) old : new ArrayList<>();
        list.add(value);
        customAttributes.put(key, list);
    }

    @SuppressWarnings("unchecked")
    public void removeFromCustomAttributeArray(String key, String value) {
        Object old = customAttributes.get(key);
        if (old instanceof List) {
            ((List<String>) old).remove(value);
        }
    }
}
