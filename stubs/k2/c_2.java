// Stand-in for the Amplitude analytics SDK's configuration (obfuscated name, as the app calls it;
// the analytics service is not reachable here): holds the API key and the two switches set by E
// and F, whose meaning the caller does not show.
package k2;

import android.content.Context;

public final class c_2 {
    public final String apiKey;
    public final Context context;
    public boolean optionE;
    public boolean optionF;

    c_2(String apiKey, Context context) {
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
