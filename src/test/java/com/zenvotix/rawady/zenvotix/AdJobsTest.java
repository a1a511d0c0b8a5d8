/*
 * Checks that the configured interstitial opens only on a matching page and closes only when
 * dismissed. Navigation is simulated by calling the WebView client's doUpdateVisitedHistory
 * directly and then settling the app.
 */
package com.zenvotix.rawady.zenvotix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.AdManager;

@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    /** What the WebView does when the page goes to url. */
    private static void visit(AppHarness app, String url) {
        WebView web = app.mainWebView();
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, url, false);
        app.settle(500);
    }

    @Test
    public void anInterstitialFromTheMenuAdConfigShowsOnAMatchingPage() {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");

        visit(app, "https://sv1td1.service.example/smartscoreg/Home/score");
        // No dialog yet: the score page matches no configured ad.
        assertNull(ShadowDialog.getLatestDialog());

        // menu.json: admobAds.android.test = {"unit-test-1": ["intro"]}.
        visit(app, "https://sv1td1.service.example/smartscoreg/intro");
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad != null && ad.isShowing());
        assertTrue(AdManager.getInstance().isAdShowing());
        // Back must not close the ad; only dismiss does, and after it AdManager reports no ad
        // showing.
        app.activity.onBackPressed();
        assertTrue(ad.isShowing());

        ad.dismiss();
        // Settling runs the main looper so the dismissal is handled before the flag is read.
        app.settle(300);
        assertFalse(AdManager.getInstance().isAdShowing());
    }
}
