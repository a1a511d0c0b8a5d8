/*
 * Each test starts the app, closes the intro and sends one bridge call carrying a user-attribute
 * block, an event block and a revenue block. It then reads back what the analytics client
 * recorded: Braze through Braze.getInstance, Amplitude through a private field of AnalyticsHelper,
 * and Airbridge through the tracker Koin holds. Every check reads the last recorded event, so
 * events logged earlier do not affect the result.
 */
package com.zenvotix.rawady.zenvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amplitude.core.Amplitude;
import com.amplitude.core.events.Revenue;
import com.braze.Braze;
import com.braze.BrazeUser;
import com.braze.enums.Month;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

import app.core.AnalyticsHelper;
import co.ab180.airbridge.internal.EventTracker;
import co.ab180.airbridge.internal.EventTrackerImpl;
import co.ab180.airbridge.internal.TrackedEvent;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {
    @Test
    public void brazeEventReachesBrazeWithAttributesEventAndPurchase() {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");
        app.call("setBrazeEvent", "{\"attribute\":{\"properties\":{\"external_id\":\"u77\",\"email\":\"a@b.example\","
                + "\"dob\":\"1990-05\",\"level\":3}},"
                + "\"logCustomEvent\":{\"eventName\":\"round_end\",\"properties\":{\"holes\":18}},"
                + "\"revenue\":{\"properties\":{\"productId\":\"p1\",\"currencyCode\":\"KRW\",\"price\":1200,\"quantity\":2}}}", "b1");

        Braze braze = Braze.getInstance(app.activity);
        BrazeUser user = braze.getCurrentUser();
        // external_id becomes the user id, and dob "1990-05" is split into birth year 1990 and
        // Month.MAY; level stays a custom attribute with its integer value 3.
        assertEquals("u77", user.userId);
        assertEquals("a@b.example", user.email);
        assertEquals(1990, user.birthYear);
        assertEquals(Month.MAY, user.birthMonth);
        assertEquals(3, user.customAttributes.get("level"));
        Braze.CustomEvent event = braze.customEvents.get(braze.customEvents.size() - 1);
        assertEquals("round_end", event.name);
        assertEquals(18, event.properties.properties.optInt("holes"));
        Braze.Purchase purchase = braze.purchases.get(braze.purchases.size() - 1);
        assertEquals("p1", purchase.productId);
        assertEquals("KRW", purchase.currencyCode);
        // compareTo ignores BigDecimal scale, so a price stored as 1200.00 still matches 1200,
        // which equals would not.
        assertEquals(0, new BigDecimal(1200).compareTo(purchase.price));
        assertEquals(2, purchase.quantity);
    }

    @Test
    public void amplitudeEventReachesAmplitudeWithUserPropertiesEventAndRevenue() throws Exception {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");
        app.call("setAmplitudeEvent", "{\"attribute\":{\"properties\":{\"external_id\":\"u78\",\"club\":\"North\"}},"
                + "\"logCustomEvent\":{\"eventName\":\"score_saved\",\"properties\":{\"strokes\":82}},"
                + "\"revenue\":{\"properties\":{\"productId\":\"p2\",\"quantity\":3,\"price\":4.5}}}", "a1");

        // The client is read from AnalyticsHelper's private amplitudeClient field by reflection,
        // so renaming that field breaks this test.
        Field field = AnalyticsHelper.class.getDeclaredField("amplitudeClient");
        field.setAccessible(true);
        Amplitude client = (Amplitude) field.get(AnalyticsHelper.getInstance());
        assertEquals("u78", client.userId);
        assertEquals("North", client.userProperties.get("club"));
        Amplitude.Event event = client.events.get(client.events.size() - 1);
        assertEquals("score_saved", event.name);
        // Cast to Number so the check holds whichever boxed numeric type the properties map uses
        // for 82.
        assertEquals(82, ((Number) event.properties.get("strokes")).intValue());
        Revenue revenue = client.revenues.get(client.revenues.size() - 1);
        assertEquals("p2", revenue.productId);
        assertEquals(3, revenue.quantity);
        assertEquals(4.5, revenue.price, 1e-9);
    }

    @Test
    public void airbridgeEventReachesTheTrackerWithTheUserAndAttributes() {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "k");
        app.call("setAirbridgeEvent", "{\"attribute\":{\"properties\":{\"userId\":\"u79\",\"email\":\"c@d.example\"}},"
                + "\"trackEvent\":{\"properties\":{\"cate\":\"purchase\",\"action\":\"buy\",\"label\":\"ball\",\"value\":9.5,"
                + "\"customAttributes\":{\"color\":\"white\"},\"semanticAttributes\":{\"totalValue\":9.5,\"currency\":\"KRW\"}}}}", "r1");

        // The tracker is fetched from Koin by its EventTracker interface and cast to
        // EventTrackerImpl to reach the tracked events.
        EventTrackerImpl tracker = (EventTrackerImpl) KoinJavaComponent.get(EventTracker.class);
        TrackedEvent tracked = tracker.getTrackedEvents().get(tracker.getTrackedEvents().size() - 1);
        assertEquals("purchase", tracked.getEvent().getCategory());
        assertEquals("buy", tracked.getEvent().getAction());
        assertEquals("ball", tracked.getEvent().getLabel());
        // value 9.5 is checked as a float within 1e-6, whatever number type the event holds.
        assertEquals(9.5f, tracked.getEvent().getValue().floatValue(), 1e-6);
        assertEquals("white", tracked.getEvent().getCustomAttributes().get("color"));
        Map<String, Object> semantic = tracked.getEvent().getSemanticAttributes();
        assertEquals("KRW", semantic.get("currency"));
        assertEquals(9.5f, ((Number) semantic.get("totalValue")).floatValue(), 1e-6);
        // userId and email from the attribute block land in the tracked event's user map as id and
        // email.
        assertEquals("u79", tracked.getUser().get("id"));
        assertEquals("c@d.example", tracked.getUser().get("email"));
    }
}
