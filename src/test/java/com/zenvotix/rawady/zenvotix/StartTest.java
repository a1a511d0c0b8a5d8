/*
 * Starts the app once and checks the start path in order: the Application class, the current
 * activity, the menu_info4 request, the first https page, the intro images over HTTPS and the
 * intro closing.
 */
package com.zenvotix.rawady.zenvotix;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppConfig;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsRunsTheIntroAndLoadsThePage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PersonalApplication);
        AppHarness app = AppHarness.startUntilPageLoaded();
        assertSame(app.activity, PersonalApplication.getCurrentActivity());
        assertTrue(app.activity.findViewById(R.id.app_box) instanceof ConstraintLayout);
        assertTrue(StandInServer.requests().stream().anyMatch(r -> "menu_info4".equals(r.get("api"))));
        assertTrue(app.loaded().toString(), app.loaded().stream().anyMatch(u -> u.startsWith("https://")));
        // The intro images come over HTTPS.
        assertTrue(app.await(() -> StandInServer.imageFetches().stream().anyMatch(u -> u.startsWith("https://image.cdn.example/")), 5000));
        assertTrue(StandInServer.imageFetches().toString(), StandInServer.imageFetches().stream().noneMatch(u -> u.startsWith("http:")));

        app.call("close_intro", "{\"user_idx\":0}", "intro1");
        // The answer is embedded in a javascript URL, so the quotes around lang come escaped.
        assertTrue(app.loaded().toString(), app.answer("intro1").contains("\\\"lang\\\""));
        app.settle(3000);
        // introClosed is only expected to be set once the looper has settled after close_intro.
        assertTrue(AppConfig.introClosed);
    }
}
