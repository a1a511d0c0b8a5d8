// Stand-in for the Amplitude analytics SDK's Configuration (the analytics service is not reachable
// here): holds the API key and the two switches set by E and F. Which of the SDK's settings those
// two are, the caller does not show, so they keep the names it calls them by.
package com.amplitude.android;

import android.content.Context;

public final class Configuration {
    public final String apiKey;
    public final Context context;
    public boolean optionE;
    public boolean optionF;

    Configuration(String apiKey, Context context) {
        this.apiKey = apiKey;
        this.context = context;
    }

    public void E(boolean value) {
        optionE = value;
    }

    public void F(boolean value) {
        optionF = value;
    }
}
