// Stand-in for the Braze SDK's BrazeConfig (settings of the marketing service, not reachable
// here): holds the values its builder is given.
package com.braze.configuration;

public class BrazeConfig {
    public final String apiKey;
    public final String customEndpoint;
    public final boolean firebaseCloudMessagingRegistrationEnabled;
    public final String firebaseCloudMessagingSenderIdKey;
    public final boolean locationCollectionEnabled;
    public final int sessionTimeout;
    public final boolean handlePushDeepLinksAutomatically;
    public final int greatNetworkDataFlushInterval;
    public final String smallNotificationIcon;
    public final int defaultNotificationAccentColor;

    BrazeConfig(Builder b) {
        apiKey = b.apiKey;
        customEndpoint = b.customEndpoint;
        firebaseCloudMessagingRegistrationEnabled = b.firebaseCloudMessagingRegistrationEnabled;
        firebaseCloudMessagingSenderIdKey = b.firebaseCloudMessagingSenderIdKey;
        locationCollectionEnabled = b.locationCollectionEnabled;
        sessionTimeout = b.sessionTimeout;
        handlePushDeepLinksAutomatically = b.handlePushDeepLinksAutomatically;
        greatNetworkDataFlushInterval = b.greatNetworkDataFlushInterval;
        smallNotificationIcon = b.smallNotificationIcon;
        defaultNotificationAccentColor = b.defaultNotificationAccentColor;
    }

    public static class Builder {
        private String apiKey;
        private String customEndpoint;
        private boolean firebaseCloudMessagingRegistrationEnabled;
        private String firebaseCloudMessagingSenderIdKey;
        private boolean locationCollectionEnabled;
        /**
         * An unset timeout stays 0 and an unset flag stays false in this stub, while Braze treats
         * an unset value as absent and uses its own default, such as a 10-second session timeout.
         */
        private int sessionTimeout;
        private boolean handlePushDeepLinksAutomatically;
        private int greatNetworkDataFlushInterval;
        private String smallNotificationIcon;
        private int defaultNotificationAccentColor;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setCustomEndpoint(String customEndpoint) {
            this.customEndpoint = customEndpoint;
            return this;
        }

        public Builder setIsFirebaseCloudMessagingRegistrationEnabled(boolean enabled) {
            this.firebaseCloudMessagingRegistrationEnabled = enabled;
            return this;
        }

        public Builder setFirebaseCloudMessagingSenderIdKey(String senderId) {
            this.firebaseCloudMessagingSenderIdKey = senderId;
            return this;
        }

        public Builder setIsLocationCollectionEnabled(boolean enabled) {
            this.locationCollectionEnabled = enabled;
            return this;
        }

        public Builder setSessionTimeout(int seconds) {
            this.sessionTimeout = seconds;
            return this;
        }

        public Builder setHandlePushDeepLinksAutomatically(boolean handle) {
            this.handlePushDeepLinksAutomatically = handle;
            return this;
        }

        public Builder setGreatNetworkDataFlushInterval(int seconds) {
            this.greatNetworkDataFlushInterval = seconds;
            return this;
        }

        public Builder setSmallNotificationIcon(String icon) {
            this.smallNotificationIcon = icon;
            return this;
        }

        public Builder setDefaultNotificationAccentColor(int color) {
            this.defaultNotificationAccentColor = color;
            return this;
        }

        public BrazeConfig build() {
            return new BrazeConfig(this);
        }
    }
}
