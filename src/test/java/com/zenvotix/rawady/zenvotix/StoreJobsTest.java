/*
 * Drives the app through its page bridge after the page has loaded and the intro is closed. The
 * first test grants location, sends isContinueGPS, then feeds one GPS fix and waits for the app to
 * tell the page about a nearby store from its store list. The second test checks that openStore
 * and goScore events reach the WebView as javascript: calls while the SssWebView ready flag
 * follows them, and that a changed store host is both loaded and reported back.
 */
package com.zenvotix.rawady.zenvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.jsbridge.SssWebView;

@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    @Test
    public void aFixNearAStoreFromTheStoreListTellsThePage() {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");
        shadowOf(app.activity).grantPermissions(LocationJobsTest.LOCATION);
        LocationManager lm = LocationJobsTest.locationManager(app);
        app.call("isContinueGPS", "{\"isContinue\":false}", "g0");

        // About 110 m from store 502 "Store Jongno" in stores.json.
        shadowOf(lm).simulateLocation(LocationJobsTest.fix(37.5710, 126.9830));
        // The loaded URLs are the failure message, and the wait allows up to 3000 ms for the fix
        // to reach the page.
        assertTrue(app.loaded().toString(), app.await(() -> app.sent("nearStoreExist"), 3000));
        assertTrue(app.sent("Store Jongno"));
        // Only the store near the fix is expected; the other store's absence shows the list is
        // filtered by distance rather than sent whole.
        assertFalse(app.sent("Store Gangnam"));
    }

    @Test
    public void storePanelEventsAndHost() throws Exception {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");

        app.call("sssEvent", "{\"function\":\"openStore\",\"params\":{\"id\":502}}", "s1");
        assertTrue(app.loaded().toString(), app.loaded().contains("javascript:window.openStore({\"id\":502})"));
        assertTrue(SssWebView.getInstance().isReady());

        app.call("personalEvent", "{\"action\":\"changeView\",\"function\":\"goScore\",\"params\":\"round\"}", "s2");
        assertTrue(app.loaded().toString(), app.loaded().contains("javascript:window.goScore(\"round\")"));
        // Switching view with goScore leaves the store panel not ready, the opposite of the
        // openStore call above.
        assertFalse(SssWebView.getInstance().isReady());

        app.call("changeSSStoreHost", "{\"host\":\"sv2td2\"}", "s3");
        assertTrue(app.loaded().toString(), app.loaded().contains("https://sv2td2.service.example/sss/front-office"));
        app.call("getSSStoreHost", "", "s4");
        // The key given to call is the one the answer is fetched back by, s4 here.
        assertEquals("https://sv2td2.service.example/sss/front-office", new JSONObject(app.answer("s4")).getString("url"));
    }
}
