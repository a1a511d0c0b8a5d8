/*
 * Lets JavaScript in a WebView call into the SDK through @JavascriptInterface methods. These
 * methods run on the WebView's bridge thread, not the main thread. A page can read the web token
 * and the fixed schema number and version string, and it can push user identity into the shared
 * Bridge. It can also clear the user through the EventTracker or submit an event. Each payload
 * string is logged before UserPayload or EventPayload parses it, and the result is then forwarded.
 */
package co.ab180.airbridge.internal.hybrid;

import android.webkit.JavascriptInterface;

import co.ab180.airbridge.event.Event;
import co.ab180.airbridge.internal.EventTracker;
import co.ab180.airbridge.internal.Logging;
import co.ab180.airbridge.internal.hybrid.payload.EventPayload;
import co.ab180.airbridge.internal.hybrid.payload.UserPayload;
import co.ab180.airbridge.internal.network.model.EventOrigin;
import co.ab180.airbridge.internal.network.model.EventType;
import co.ab180.airbridge.internal.state.user.Bridge;

import java.util.Map;

public final class AirbridgeJavascriptInterface {

    private final String webToken;

    private final Bridge bridge;
    private final EventTracker tracker;

    public AirbridgeJavascriptInterface(
            String webToken,
            Bridge bridge,
            EventTracker eventTracker
    ) {
        this.webToken = webToken;

        this.bridge = bridge;
        tracker = eventTracker;
    }

    @JavascriptInterface
    public final String getWebToken() {
        return webToken;
    }

    @JavascriptInterface
    public final int getJsonSchemaVersion() {
        // Constant reported to the page; the payload parsers must accept the payload layout that
        // goes with this number.
        return 4;
    }

    @JavascriptInterface
    public final String getSdkVersion() {
        return "M_A_v2.20.1";
    }

    @JavascriptInterface
    public final void setUser(String payload) {
        Logging.Logger logger = Logging.logger;
        logger.log("<-- Javascript Interface - SET USER");
        logger.log(payload);

        UserPayload user = new UserPayload(payload);

        // Each field is written only if the payload carries it, so omitted fields keep their
        // current Bridge value rather than being cleared.
        if (user.hasUserId()) {
            bridge.setUserId(user.getUserId());
        }

        if (user.hasPhone()) {
            bridge.setPhone(user.getPhone());
        }

        if (user.hasEmail()) {
            bridge.setEmail(user.getEmail());
        }

        if (user.hasStringAttributes()) {
            Map<String, String> attributes = user.getStringAttributes();

            // Attributes are replaced, not merged: clearing first drops keys that are missing from
            // the payload, and a null map leaves the set empty.
            bridge.clearStringAttributes();
            if (attributes != null) {
                for (Map.Entry<String, String> entry : attributes.entrySet()) {
                    bridge.setStringAttribute(entry.getKey(), entry.getValue());
                }
            }
        }

        if (user.hasObjectAttributes()) {
            Map<String, Object> attributes = user.getObjectAttributes();

            // Same replace-not-merge rule as the string attributes above.
            bridge.clearObjectAttributes();
            if (attributes != null) {
                for (Map.Entry<String, Object> entry : attributes.entrySet()) {
                    bridge.setObjectAttribute(entry.getKey(), entry.getValue());
                }
            }
        }
        logger.log("<-- END");
    }

    @JavascriptInterface
    public final void clearUser() {
        Logging.Logger logger = Logging.logger;
        logger.log("<-- Javascript Interface - CLEAR USER");
        // Clearing goes through the tracker rather than through the Bridge directly.
        tracker.clearUser();
        logger.log("<-- END");
    }

    @JavascriptInterface
    public final void trackEvent(String payload) {
        Logging.Logger logger = Logging.logger;
        logger.log("<-- Javascript Interface - TRACK EVENT");
        logger.log(payload);

        // When the payload yields no event, nothing is tracked and the closing END line is not
        // logged. Otherwise the event is sent as UNDEFINED type with WEB_SDK origin.
        Event createdEvent = new EventPayload(payload).toEvent();
        if (createdEvent != null) {
            tracker.track(EventType.UNDEFINED, EventOrigin.WEB_SDK,
                    createdEvent);

            logger.log("<-- END");
            return;
        }
    }

}
