// Stand-in for the Amplitude analytics SDK's client factory, its Kotlin function
// Amplitude(apiKey, context, configs) (the analytics service is not reachable here): builds the
// in-memory client com.amplitude.core.Amplitude.
package com.amplitude.android;

import android.content.Context;

import com.amplitude.core.Amplitude;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AmplitudeKt {
    /** Builds the configuration for the key, lets configure set it up, then makes the client. */
    public static Amplitude Amplitude(String apiKey, Context context, Function1<? super Configuration, Unit> configure) {
        Configuration configuration = new Configuration(apiKey, context);
        configure.invoke(configuration);
        return new Amplitude(configuration);
    }
}
