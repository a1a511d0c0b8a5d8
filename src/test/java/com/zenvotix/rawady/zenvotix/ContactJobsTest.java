/*
 * Tests the page's contact, friend and phone bridge calls against a Contacts provider registered
 * under the contacts authority. The provider serves rows from a static list and keeps every cursor
 * it returns, so a test can check that the app closed them all. contact_list must filter, merge
 * and format the phone's numbers and handle a refused permission. friend_add must send the
 * contacts and keep the returned sync date, and setConfig, friendAutoSync and phone_number must
 * store prefs and format the SIM's number.
 */
package com.zenvotix.rawady.zenvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;

import app.core.LocaleManager;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

    /** The phone's contacts: its phone numbers, one row each (id, type, name, number, has number). */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so shared by every query and every test in the process; contacts() replaces it
         * before registering the provider.
         */
        static final List<Object[]> rows = new ArrayList<>();
        /**
         * Grows with every query and is never cleared, so allClosed also covers cursors handed out
         * in earlier tests.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        static boolean allClosed() {
            return cursors.stream().allMatch(Cursor::isClosed);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = {Phone.CONTACT_ID, Phone.TYPE, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.HAS_PHONE_NUMBER};
            MatrixCursor cursor = new MatrixCursor(columns);
            // A URI other than Phone.CONTENT_URI is treated as a single-contact lookup: for .../3
            // only rows whose id is 3 come back. Projection, selection, arguments and sort order
            // are ignored, so no filtering the app asks for is applied here.
            boolean one = !uri.equals(Phone.CONTENT_URI);
            for (Object[] row : rows) {
                if (!one || String.valueOf(row[0]).equals(uri.getLastPathSegment())) cursor.addRow(row);
            }
            cursors.add(cursor);
            return cursor;
        }
    }

    static void contacts(Object[]... rows) {
        Contacts.rows.clear();
        Collections.addAll(Contacts.rows, rows);
        // Registered on each call so the contacts authority resolves to this provider with the new
        // rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    private static AppHarness signedIn() {
        // loggedIn is a static field, so it is set back before this start instead of keeping
        // whatever an earlier start in the process left.
        app.core.AppConfig.loggedIn = false;
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "intro");
        app.call("login", "{\"autoLogin\":0,\"encKey\":\"k3y\",\"timeDiff\":0,"
                + "\"user_info\":{\"user_idx\":8,\"phone\":\"010-1111-2222\"}}", "login");
        return app;
    }

    @Test
    public void contactListGivesThePageThePhonesContactsFormatted() throws Exception {
        // Only two of these rows survive. The empty number and the four-digit 0101 are dropped,
        // and 01044445555 and 010-4444-5555 count as one number, kept as the entry named Amy. +82
        // 10-2222-3333 becomes 010-2222-3333, and Kim "Jay" loses its quotes. Amy comes first
        // although Kim's row is first.
        contacts(new Object[]{1, 2, "Kim \"Jay\"", "+82 10-2222-3333", 1},
                new Object[]{2, 2, "Amy", "01044445555", 1},
                new Object[]{3, 2, "Amy twice", "010-4444-5555", 1},
                new Object[]{4, 2, "No phone", "", 0},
                new Object[]{5, 2, "Short", "0101", 1});
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "intro");
        shadowOf(app.activity).grantPermissions(Manifest.permission.READ_CONTACTS);

        app.call("contact_list", "{}", "list");
        assertTrue(app.await(() -> app.answer("list") != null, 5000));
        JSONArray list = new JSONArray(app.answer("list"));
        assertEquals(list.toString(), 2, list.length());
        assertEquals("Amy", list.getJSONObject(0).getString("name"));
        assertEquals("010-4444-5555", list.getJSONObject(0).getString("phone"));
        assertEquals("Kim Jay", list.getJSONObject(1).getString("name"));
        assertEquals("010-2222-3333", list.getJSONObject(1).getString("phone"));
        assertTrue(Contacts.allClosed());

        // Without the permission the page gets its error; a first refusal is told in a toast.
        shadowOf(app.activity).denyPermissions(Manifest.permission.READ_CONTACTS);
        app.call("contact_list", "{}", "denied");
        // The rationale flag is set before the denial is delivered, so it already reads true when
        // the activity handles the result.
        shadowOf(app.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        // Delivers the denial straight to the activity under request code 116, as the system would
        // after the permission dialog.
        app.activity.onRequestPermissionsResult(116, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        app.settle(300);
        assertTrue(app.loaded().toString(), app.answer("denied") != null);
        assertEquals("PERM", new JSONObject(app.answer("denied")).getJSONObject("fail").getString("code"));
        assertEquals(LocaleManager.translateFormat("PSN_NA_046", LocaleManager.translate("PSN_NA_029")),
                ((TextView) app.activity.findViewById(R.id.toast_msg_txt)).getText().toString());
    }

    @Test
    public void friendAddSendsTheContactsAndKeepsTheSyncDate() throws Exception {
        contacts(new Object[]{1, 2, "Lee", "010-7777-8888", 1});
        AppHarness app = signedIn();
        shadowOf(app.activity).grantPermissions(Manifest.permission.READ_CONTACTS);

        app.call("friend_add", "{}", "friends");
        assertTrue(app.await(() -> app.answer("friends") != null, 5000));
        JSONObject reply = new JSONObject(app.answer("friends"));
        assertTrue(reply.getBoolean("result"));
        String date = reply.getJSONObject("data").getString("last_pb_sync_date");
        // The server stored the contact under user 8 from signedIn, and the sync date carried in
        // the reply is the one saved in prefs.
        assertEquals("Lee", StandInServer.friends("8").get("010-7777-8888"));
        assertEquals(date, prefs().get("PREF_FRIEND_SYNC_DATE"));

        // No contacts: the NO_DATA error.
        contacts();
        app.call("friend_add", "{}", "none");
        assertTrue(app.await(() -> app.answer("none") != null, 5000));
        assertEquals("NO_DATA", new JSONObject(app.answer("none")).getJSONObject("fail").getString("code"));
    }

    @Test
    public void setConfigFriendAutoSyncAndPhoneNumber() throws Exception {
        AppHarness app = signedIn();
        app.call("setConfig", "{\"frd_auto_sync\":1}", "cfg");
        // assertEquals(1, Object) compares with an Integer, so the pref must be stored as an int,
        // not a long.
        assertEquals(1, prefs().get("PREF_FRIEND_AUTO_SYNC"));
        // friendAutoSync writes both the sync date and the auto-sync flag, turning the flag back
        // to 0.
        app.call("friendAutoSync", "{\"frd_auto_sync\":0,\"last_pb_sync_date\":\"2026-01-02 03:04:05\"}", "sync");
        assertEquals("2026-01-02 03:04:05", prefs().get("PREF_FRIEND_SYNC_DATE"));
        assertEquals(0, prefs().get("PREF_FRIEND_AUTO_SYNC"));

        TelephonyManager telephony = app.activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimCountryIso("kr");
        SubscriptionManager subscriptions = app.activity.getSystemService(SubscriptionManager.class);
        SubscriptionInfo sim = ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo();
        shadowOf(subscriptions).setActiveSubscriptionInfoList(Collections.singletonList(sim));
        // With SIM country "kr", the page must get KR, and +821098765432 must come back in local
        // form as 010-9876-5432.
        shadowOf(subscriptions).setPhoneNumber(1, "+821098765432");
        shadowOf(app.activity).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE);

        app.call("phone_number", "{}", "phone");
        assertTrue(app.await(() -> app.answer("phone") != null, 3000));
        JSONObject phone = new JSONObject(app.answer("phone"));
        assertEquals("KR", phone.getString("phoneCountry"));
        assertEquals("010-9876-5432", phone.getString("phone_number"));

        // No active SIM: the phone reports no subscriptions at all, the page gets no number.
        shadowOf(subscriptions).setActiveSubscriptionInfoList(null);
        app.call("phone_number", "{}", "noSim");
        assertTrue(app.await(() -> app.answer("noSim") != null, 3000));
        // The answer still arrives, with phone_number as an empty string rather than absent.
        assertEquals("", new JSONObject(app.answer("noSim")).getString("phone_number"));
    }

    private static java.util.Map<String, ?> prefs() {
        Context context = RuntimeEnvironment.getApplication();
        // Reads the preferences file named after the package, which is where the pref keys above
        // are expected.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getAll();
    }
}
