/*
 * Checks the intents the app starts for the page's sharing, link, install-check, SMS and
 * navigation calls, reading them one by one from Robolectric's record of started activities.
 * Packages and a text share target are put into the shadow package manager so a test can move
 * between the installed and missing branches in one run. Many asserts end with
 * assertNull(next(app)) to prove a call started exactly one activity. pickKim answers the contact
 * picker that the SMS paths open, and the SMS intent only appears after that result.
 */
package com.zenvotix.rawady.zenvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    /**
     * Every test starts from a loaded page with the intro closed, as user 0.
     */
    private static AppHarness started() {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "intro");
        return app;
    }

    /**
     * An enabled app with only a package name, enough for package lookups to find it.
     */
    private static void install(AppHarness app, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.enabled = true;
        shadowOf(app.activity.getPackageManager()).installPackage(info);
    }

    /** An app that takes shared text. */
    private static void textSharingApp(AppHarness app) throws Exception {
        // Registers an activity taking ACTION_SEND with text/plain so a share intent has a target
        // to resolve.
        ComponentName sharer = new ComponentName("com.example.notes", "com.example.notes.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.activity.getPackageManager()).addActivityIfNotPresent(sharer);
        shadowOf(app.activity.getPackageManager()).addIntentFilterForActivity(sharer, filter);
    }

    private static Intent next(AppHarness app) {
        // Pops the next started activity, or null when none is left, so repeated calls walk the
        // record in order.
        return shadowOf(app.activity).getNextStartedActivity();
    }

    /** The user picks Kim (010-2222-3333) in the contact picker the app opened. */
    private static void pickKim(AppHarness app) {
        // The row passed to ContactJobsTest.contacts carries the name and number the SMS is
        // expected to use; the picker result below points at row 1 of Phone.CONTENT_URI.
        ContactJobsTest.contacts(new Object[]{1, 2, "Kim", "010-2222-3333", 1});
        ShadowActivity.IntentForResult pick = shadowOf(app.activity).getNextStartedActivityForResult();
        // The picker is started for a result with request code 9000.
        assertEquals(9000, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(app.activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")));
        app.settle(200);
        // After the result is handled, ContactJobsTest.Contacts.allClosed() must hold.
        assertTrue(ContactJobsTest.Contacts.allClosed());
    }

    private static void assertSms(Intent sms, String to, String text) {
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The recipient sits in an smsto: URI and the text in the sms_body extra.
        assertEquals("smsto:" + to, sms.getData().toString());
        assertEquals(text, sms.getStringExtra("sms_body"));
    }

    @Test
    public void smsShareTextsThePickedContact() {
        AppHarness app = started();
        app.call("sms_share", "{\"url\":\"Play with me https://psn.example/i/1\"}", "sms");
        pickKim(app);
        // The picked contact's number and the url value from the call end up in the SMS.
        assertSms(next(app), "010-2222-3333", "Play with me https://psn.example/i/1");
    }

    @Test
    public void snsShareAndSendShareInfo() throws Exception {
        AppHarness app = started();
        app.call("sns_share", "{\"url\":\"\"}", "none");
        // An empty url starts nothing.
        assertNull(next(app));

        textSharingApp(app);
        app.call("sns_share", "{\"url\":\"https://psn.example/s/2\"}", "sns");
        Intent chooser = next(app);
        // A share with text is wrapped in a chooser; the SEND intent itself is its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://psn.example/s/2", shared.getStringExtra(Intent.EXTRA_TEXT));

        // An empty pkg also opens the chooser, as sns_share does.
        app.call("sendShareInfo", "{\"pkg\":\"\",\"shareMsg\":\"https://psn.example/s/3\"}", "any");
        shared = next(app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://psn.example/s/3", shared.getStringExtra(Intent.EXTRA_TEXT));

        // To a given app: the app if it's there, else its store page.
        app.call("sendShareInfo", "{\"pkg\":\"com.example.notes\",\"shareMsg\":\"hello\"}", "app");
        shared = next(app).getParcelableExtra(Intent.EXTRA_INTENT);
        // With the named app present, the SEND intent is pinned to its package.
        assertEquals("com.example.notes", shared.getPackage());
        assertEquals("hello", shared.getStringExtra(Intent.EXTRA_TEXT));
        app.call("sendShareInfo", "{\"pkg\":\"com.example.missing\",\"shareMsg\":\"hello\"}", "store");
        // A package with no activity sends the user to its store page instead.
        assertEquals("market://details?id=com.example.missing", next(app).getData().toString());

        // By SMS: the message goes to the contact picked.
        app.call("sendShareInfo", "{\"pkg\":\"SMS\",\"shareMsg\":\"Come and see\"}", "bySms");
        pickKim(app);
        assertSms(next(app), "010-2222-3333", "Come and see");
    }

    @Test
    public void moveSnsLinkOpensKakaoFacebookOrTheLink() {
        AppHarness app = started();
        app.call("moveSnsLink", "{\"pkg\":\"com.kakao.talk\",\"link\":\"_abcd\"}", "kakaoMissing");
        // With the chat app missing, the link id _abcd is appended to a fixed http web address.
        assertEquals("http://pf.kakao.com/_abcd", next(app).getData().toString());
        assertNull(next(app));

        // An empty pkg opens the link as given.
        app.call("moveSnsLink", "{\"pkg\":\"\",\"link\":\"https://blog.example/post\"}", "plain");
        assertEquals("https://blog.example/post", next(app).getData().toString());
        assertNull(next(app));

        install(app, "com.kakao.talk");
        install(app, "com.facebook.katana");
        app.call("moveSnsLink", "{\"pkg\":\"com.kakao.talk\",\"link\":\"_abcd\"}", "kakao");
        // With the app installed, the same id opens the /chat page over https instead.
        assertEquals("https://pf.kakao.com/_abcd/chat", next(app).getData().toString());
        assertNull(next(app));
        app.call("moveSnsLink", "{\"pkg\":\"com.facebook.katana\",\"link\":\"https://fb.example/p\"}", "fb");
        Intent fb = next(app);
        assertEquals("fb://facewebmodal/f?href=https://fb.example/p", fb.getData().toString());
        assertEquals("com.facebook.katana", fb.getPackage());
        assertNull(next(app));
    }

    @Test
    public void checkInstallAndSendSmsMessage() {
        AppHarness app = started();
        install(app, "com.example.there");
        app.call("checkInstall", "{\"pkg\":\"com.example.there\"}", "there");
        // checkInstall answers with the string "true" or "false", not a JSON boolean.
        assertEquals("true", app.answer("there"));
        assertNull(next(app));
        app.call("checkInstall", "{\"pkg\":\"com.example.gone\"}", "gone");
        assertEquals("false", app.answer("gone"));
        // A missing package also opens its store page.
        assertEquals("market://details?id=com.example.gone", next(app).getData().toString());

        app.call("sendSMSMessage", "{\"phone\":[\"01011112222\",\"01033334444\"],\"msg\":\"Tee at 7\"}", "smsTo");
        // Several numbers are joined with ';' into one smsto: recipient.
        assertSms(next(app), "01011112222;01033334444", "Tee at 7");
    }

    @Test
    public void naviControllOpensTheMapAppOrItsStorePage() {
        AppHarness app = started();
        // Shared JSON fields spliced into each naviControll call below.
        String place = "\"lat\":\"37.5\",\"lng\":\"127.0\",\"title\":\"Club\"";
        app.call("naviControll", "{\"type\":\"googlemap\"," + place + "}", "g1");
        // With the map app missing, naviControll opens its store page.
        assertEquals("market://details?id=com.google.android.apps.maps", next(app).getData().toString());
        install(app, "com.google.android.apps.maps");
        app.call("naviControll", "{\"type\":\"googlemap\"," + place + "}", "g2");
        Intent maps = next(app);
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        // The destination is lat,lng from the call, passed as daddr.
        assertEquals("https://maps.google.com/maps?f=d&daddr=37.5,127.0&hl=ko", maps.getData().toString());

        app.call("naviControll", "{\"type\":\"tmap\"," + place + "}", "t1");
        assertEquals("market://details?id=com.skt.tmap.ku", next(app).getData().toString());
        // The second call runs with the network operator name set and the package installed.
        shadowOf(app.activity.getSystemService(TelephonyManager.class)).setNetworkOperatorName("SKTelecom");
        install(app, "com.skt.tmap.ku");
        app.call("naviControll", "{\"type\":\"tmap\"," + place + "}", "t2");
        Intent tmap = next(app);
        assertEquals("com.skt.tmap.ku", tmap.getPackage());
        // Only the geo scheme is checked, not the full URI.
        assertEquals("geo", tmap.getData().getScheme());
        assertNull(next(app));
    }
}
