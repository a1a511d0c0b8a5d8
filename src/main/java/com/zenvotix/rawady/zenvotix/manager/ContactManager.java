/*
 * Reads the device's phone contacts and returns them in a Bundle, and sends a text message to a
 * contact picked through an intent. getContactList calls queryContacts, which walks the
 * phone-number rows. It drops rows without a number or name, cleans the name, formats the number
 * and keeps the first contact for each formatted number. The result is sorted by name and stored
 * as a JSON array string or as a serializable list, depending on the key. sendMessageFromIntent
 * reads the number from the picked contact's URI and sends the message that the callback registry
 * holds for the service function name.
 */
package com.zenvotix.rawady.zenvotix.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.zenvotix.rawady.zenvotix.PersonalApplication;
import com.zenvotix.rawady.zenvotix.R;

import app.bridge.CountryPhoneManager;
import app.core.AppUtils;
import app.jsbridge.CallbackRegistry;
import app.report.ErrorReporter;
import app.util.DeviceUtils;
import app.util.Logger;
import app.util.StopWatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;

import com.google.gson.annotations.SerializedName;

public class ContactManager {
    /**
     * Columns requested for each phone row; queryContacts reads only the name, number and
     * has-number columns, by index.
     */
    private static final String[] PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER
    };

    @Keep
    static public class DataContact {
        @SerializedName("name")
        private final String name;
        @SerializedName("phone")
        private final String phone;

        /**
         * Orders contacts with String.compareTo on the name, which is case-sensitive, so "Zoe"
         * sorts before "adam"; names must not be null, and queryContacts skips empty ones.
         */
        public static Comparator<DataContact> sortByName = (lhs, rhs) -> compareByName(lhs, rhs);

        private static int compareByName(final DataContact lhs, final DataContact rhs) {
            return lhs.name.compareTo(rhs.name);
        }

        public DataContact(final String name, final String phone) {
            this.name = name;
            this.phone = phone;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * "RETURN_JSON_ARRAY" stores a JSON string under that key, and "RETURN_ARRAY_LIST" stores the
     * list as a Serializable; any other key leaves the Bundle empty. Any exception, including one
     * from a null key, is reported and logged, and the Bundle is still returned, possibly empty.
     */
    public static Bundle getContactList(final Context context, final String key) {
        Bundle bundle = new Bundle();
        try {
            StopWatch watch = new StopWatch();
            watch.start("start");

            final HashMap<String, DataContact> map = queryContacts(context);
            watch.split("got all");

            // The map values have no order, so they are copied into a list before sorting.
            final ArrayList<DataContact> contactList = new ArrayList<>(map.values());
            Collections.sort(contactList, DataContact.sortByName);
            watch.split("sort");

            if(key.equalsIgnoreCase("RETURN_JSON_ARRAY")) {
                // Gson writes each contact as an object with "name" and "phone" fields, from the
                // SerializedName annotations; parsing it again with JSONArray throws if the text
                // is not a valid array.
                String json = new Gson().toJson(contactList);
                bundle.putString("RETURN_JSON_ARRAY", new JSONArray(json).toString());
                Logger.error("getContactListScriptDirect RETURN_JSON_ARRAY : " + json);
                watch.split("make json");

            } else if(key.equalsIgnoreCase("RETURN_ARRAY_LIST")) {
                bundle.putSerializable("RETURN_ARRAY_LIST", contactList);
                watch.split("make serialize");
                Logger.error("getContactListScriptDirect RETURN_ARRAY_LIST : " + contactList.toArray().toString());
            }

            watch.lap("end");

        } catch (final Exception e) {
            ErrorReporter.getInstance().reportException(e);
            Logger.error(e.getMessage());
        }
        return bundle;
    }

    /**
     * Maps each formatted phone number to its contact. A row is skipped when HAS_PHONE_NUMBER is
     * missing or not positive, when the name is empty, or when the formatted number is empty or
     * already seen, so the first row for each number wins. A null cursor gives an empty map, and a
     * non-numeric has-number value throws out of this method.
     */
    private static HashMap<String, DataContact> queryContacts(final Context context) {
        final HashMap<String, DataContact> map = new HashMap<>();
        final ArrayList<String> phoneList = new ArrayList<>();

        final Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PROJECTION, null, null, null);
        if (cursor != null) {
            final int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            final int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            final int hasPhoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);

            while (cursor.moveToNext()) {
                final String hasPhoneNumber = cursor.getString(hasPhoneIndex);
                if (DeviceUtils.isNullOrEmpty(hasPhoneNumber) || Integer.parseInt(hasPhoneNumber) <= 0) {
                    continue;
                }

                String name = cursor.getString(nameIndex);
                if (DeviceUtils.isNullOrEmpty(name)) {
                    continue;
                }
                // Strips backslashes, newlines, double quotes and single quotes; for example
                // O'Neil "Jr" becomes ONeil Jr.
                name = name.replace("\\", "")
                        .replace("\n", "")
                        .replace("\"", "")
                        .replace("'", "");

                String phone = cursor.getString(phoneIndex);
                // Duplicates are judged on the formatted number, so two raw numbers that format to
                // the same string count as one contact.
                phone = CountryPhoneManager.getInstance().format(phone);

                // check duplicate..
                if(DeviceUtils.isNullOrEmpty(phone) || phoneList.contains(phone)) {
                    continue;
                }

                // Duplicates were skipped above, so put never replaces an earlier entry.
                map.put(phone, new DataContact(name, phone));
                phoneList.add(phone);
            }
            cursor.close();

            Logger.error("getContactsAll map : " + map.size());
        }

        return map;
    }

    /**
     * Reads the first row behind the intent's data URI, takes its NUMBER and DISPLAY_NAME columns,
     * and sends an SMS whose text is registered in CallbackRegistry under the service_func_name
     * string resource. Returns without sending when the intent has no data URI, the query returns
     * null, or there are no rows. The current activity from PersonalApplication supplies the
     * resolver and the resources.
     */
    public static void sendMessageFromIntent(final Intent data) {
        final Context activity = PersonalApplication.getCurrentActivity();

        String name = "";
        String phone = "";

        Uri contact = data.getData();
        ContentResolver cr = activity.getContentResolver();
        Cursor cursor = null;

        if(contact == null)
            return;
        cursor = cr.query(contact, null, null, null, null);

        if (cursor == null)
            return;
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return;
        }

        int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

        phone = cursor.getString(phoneIndex);
        name = cursor.getString(nameIndex);
        cursor.close();

        String msg = CallbackRegistry.getInstance().getFuncValue(activity.getString(R.string.service_func_name));

        Logger.error("phone: " + phone + ", name:" + name + ", msg: " + msg);

        AppUtils.sendSms(phone, msg);
    }
}
