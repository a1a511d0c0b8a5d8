// Stand-in for the Braze SDK's NotificationSubscriptionType (a user's email/push opt-in on the
// marketing service, not reachable here).
package com.braze.enums;

public enum NotificationSubscriptionType {
    OPTED_IN, UNSUBSCRIBED
}
