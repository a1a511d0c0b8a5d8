/*
 * Runs the app under Robolectric through AppHarness and checks what reaches the tracker's event
 * tracker, taken from the Koin container. The first test drives page calls for closing the intro,
 * a combined user-attribute and track-event call, login and logout. It then checks the recorded
 * event, the user attached to it, the push token and the user expiry. The second test starts
 * attribution processing and checks the call limit of the first attribution request.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zenvotix.rawady.zenvotix.AppHarness;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

import co.ab180.airbridge.Airbridge;
import co.ab180.airbridge.internal.Attribution;
import co.ab180.airbridge.internal.EventTracker;
import co.ab180.airbridge.internal.EventTrackerImpl;
import co.ab180.airbridge.internal.TrackedEvent;
import co.ab180.airbridge.internal.network.AirbridgeApi;
import kotlinx.coroutines.Job;

@RunWith(RobolectricTestRunner.class)
public class AirbridgeTrackerTest {
    @Test
    public void pageEventsReachTheTrackerWithTheUserAndLogoutExpiresTheUser() {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "intro");
        EventTrackerImpl tracker = (EventTrackerImpl) KoinJavaComponent.get(EventTracker.class);

        app.call("setAirbridgeEvent", "{\"attribute\":{\"properties\":{\"userId\":\"u42\",\"email\":\"a@b.example\","
                + "\"level\":3,\"alias\":{\"crm\":\"c7\"}}},"
                + "\"trackEvent\":{\"properties\":{\"cate\":\"purchase\",\"action\":\"buy\",\"label\":\"shop\",\"value\":2.5,"
                + "\"customAttributes\":{\"k\":\"v\"},"
                + "\"semanticAttributes\":{\"transactionID\":\"t1\",\"totalValue\":9.99,"
                + "\"products\":[{\"productID\":\"p1\",\"price\":1.5,\"quantity\":2,\"other\":\"x\"}]}}}}", "ab");
        // The last recorded event is the one produced by the call above.
        TrackedEvent tracked = tracker.getTrackedEvents().get(tracker.getTrackedEvents().size() - 1);
        assertEquals("purchase", tracked.getEvent().getCategory());
        assertEquals("buy", tracked.getEvent().getAction());
        assertEquals("shop", tracked.getEvent().getLabel());
        assertEquals(2.5f, tracked.getEvent().getValue().floatValue(), 0.001f);
        assertEquals("v", tracked.getEvent().getCustomAttributes().get("k"));
        // Besides the page's own attributes, the tracked event carries webFront, set to the stored
        // locale country.
        assertEquals(PrefStore.getInstance().getLocaleCountry(), tracked.getEvent().getCustomAttributes().get("webFront"));
        Map<String, Object> semantic = tracked.getEvent().getSemanticAttributes();
        assertEquals("t1", semantic.get("transactionID"));
        // Numbers in semantic attributes arrive as Float, so 9.99 is compared as a float within
        // 0.001.
        assertEquals(9.99f, (Float) semantic.get("totalValue"), 0.001f);
        Map<?, ?> product = (Map<?, ?>) ((List<?>) semantic.get("products")).get(0);
        assertEquals("p1", product.get("productID"));
        // quantity stays the integer 2, and the product keeps three keys (productID, price and
        // quantity), with the unknown other key dropped.
        assertEquals(2, product.get("quantity"));
        assertEquals(1, ((List<?>) semantic.get("products")).size());
        assertEquals(3, product.size());
        assertEquals("u42", tracked.getUser().get("id"));
        assertEquals("a@b.example", tracked.getUser().get("email"));
        // User properties other than userId, email and alias land under attributes, while alias is
        // kept as its own map.
        assertEquals(3, ((Map<?, ?>) tracked.getUser().get("attributes")).get("level"));
        assertEquals("c7", ((Map<?, ?>) tracked.getUser().get("alias")).get("crm"));

        // Signing in registers the push token the messaging service hands out.
        app.call("login", "{\"autoLogin\":1,\"user_info\":{\"user_idx\":7}}", "login");
        // The token arrives asynchronously, so the test polls for up to 5000 ms before comparing
        // it with the messaging token.
        assertTrue(app.await(() -> tracker.getPushToken() != null, 5000));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), tracker.getPushToken());

        app.call("done_logout", "", "out");
        // The sign-out event is still recorded with user u42; that same user is then listed as
        // expired, and the current user id is cleared.
        TrackedEvent signOut = tracker.getTrackedEvents().get(tracker.getTrackedEvents().size() - 1);
        assertEquals("SIGN_OUT", signOut.getEvent().getCategory());
        assertEquals("u42", signOut.getUser().get("id"));
        assertEquals("u42", tracker.getExpiredUsers().get(tracker.getExpiredUsers().size() - 1).get("id"));
        assertNull(Airbridge.getCurrentUser().getId());
    }

    @Test
    public void firstSessionPollsAttributionWithTheFetchsDefaultCallLimit() {
        AppHarness app = AppHarness.startUntilPageLoaded();
        AirbridgeApi api = KoinJavaComponent.get(AirbridgeApi.class);
        // process starts attribution polling as a coroutine job.
        Job job = KoinJavaComponent.get(Attribution.class).process();
        assertTrue(app.await(() -> !api.getAttributionCallLimits().isEmpty(), 5000));
        // Cancelled once a call has been seen, so the polling stops before the assertion; only the
        // first recorded limit is checked, and it is expected to be 0.
        job.cancel(null);
        assertEquals(0, (int) api.getAttributionCallLimits().get(0));
    }
}
