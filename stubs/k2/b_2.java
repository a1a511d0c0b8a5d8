// Stand-in for the Amplitude analytics SDK's client factory (obfuscated name, as the app calls it;
// the analytics service is not reachable here): builds the in-memory client q2.a_2.
package k2;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import q2.a_2;

public final class b_2 {
    /** Builds the configuration for the key, lets configure set it up, then makes the client. */
    public static a_2 a(String apiKey, Context context, Function1<? super c_2, Unit> configure) {
        c_2 configuration = new c_2(apiKey, context);
        configure.invoke(configuration);
        return new a_2(configuration);
    }
}
