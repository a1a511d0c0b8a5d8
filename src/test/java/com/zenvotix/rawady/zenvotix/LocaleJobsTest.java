/*
 * Drives the app's locale calls through the harness on a phone set to Vietnamese with a Vietnamese
 * SIM country. It checks that country and language first follow the device, and that changeLang
 * saves a language and switches the translated texts. It also checks that changeCountry to a
 * different country reloads the page under the server URL and brings that country's language,
 * while naming the current country again only routes the page home.
 */
package com.zenvotix.rawady.zenvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.AppConfig;
import app.core.LocaleManager;
import app.core.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class LocaleJobsTest {

    /** A Vietnamese phone with a Vietnamese SIM and no saved language. */
    @Test
    @Config(qualifiers = "vi-rVN")
    public void countryAndLanguageFollowThePhoneThenThePage() {
        // The SIM country is set before the app is started, so it is already in place during
        // startup.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("vn");
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");

        app.call("getCountry", "", "c1");
        assertEquals("{\"country\":\"VN\"}", app.answer("c1"));
        app.call("getLang", "", "l1");
        assertEquals("{\"lang\":\"vi\"}", app.answer("l1"));
        // The translation of one key is kept, so later steps can show that a language or country
        // change gives a different text.
        String vi = LocaleManager.translate("PSN_NA_043");

        // changeLang: the language saved, the Thai texts read.
        app.call("changeLang", "{\"lang\":\"th\"}", "cl");
        assertEquals("th", PrefStore.getInstance().getLanguage());
        app.call("getLang", "", "l2");
        assertEquals("{\"lang\":\"th\"}", app.answer("l2"));
        String th = LocaleManager.translate("PSN_NA_043");
        // The Thai text must differ from the Vietnamese one, and it must also differ from the key
        // itself.
        assertNotEquals(vi, th);
        assertNotEquals("PSN_NA_043", th);

        // changeCountry to another site: the page opens there, Korea speaks Korean.
        app.call("changeCountry", "{\"country\":\"kr\",\"url\":\"Home\"}", "cc1");
        // The url field "Home" ends up as serverUrl plus /zenvotix4/Home among the loaded URLs.
        assertTrue(app.loaded().contains(AppConfig.serverUrl + "/zenvotix4/Home"));
        app.call("getCountry", "", "c2");
        assertEquals("{\"country\":\"KR\"}", app.answer("c2"));
        app.call("getLang", "", "l3");
        assertEquals("{\"lang\":\"ko\"}", app.answer("l3"));
        // The Korean text for the key must differ from the Thai one read before the country
        // change.
        assertNotEquals(th, LocaleManager.translate("PSN_NA_043"));

        // The same site again: the page is sent home.
        app.call("changeCountry", "{\"country\":\"KR\"}", "cc2");
        // The earlier call sent lower-case kr and getCountry answered KR, so this call names the
        // current country; the route /Home/score is sent with its slashes escaped as \/.
        assertTrue(app.sent("window.routerReplace(\"\\/Home\\/score\")"));
    }
}
